/*
 * Turns an XML string into FieldItem objects, one for each field element found anywhere in the
 * document. The direct children of each field are matched by element name and fill the item's
 * title, subtitle, handler name, link and parameter map. Items with neither a title nor a subtitle
 * are dropped, and XML that fails to parse yields an empty list instead of an exception.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.util.Log;

import com.lanmetra.util.StringUtils;
import com.lanmetra.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldItemsParser
{
	private static final String TAG = "FieldItemsParser";
	
	private static final String FIELD = "field";
	private static final String NAME = "name";
	private static final String LABEL = "label";
	private static final String VALUE = "value";

    private static final String PARAMS = "params";
    private static final String OTHER_FIELDS = "otherfields";

    private static final String HANDLER = "handler";
    private static final String LINK = "link";

    private static final String PARAM = "param";

	public static List<FieldItem> parse(String xml)
	{
		List<FieldItem> fields = new ArrayList<>();
		
		Document document;
		try
		{
			// On any parse failure the error is logged and the still-empty list is returned, so
			// callers get a list and never null.
			document = XmlUtil.parseDocument(xml);
		} catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
			return fields;
		}
		
		// getElementsByTagName matches field elements at every depth in document order, not only
		// direct children of the root.
		NodeList fieldNodes = document.getElementsByTagName(FIELD);
		
		// iterate through the fields
		for (int x = 0; x < fieldNodes.getLength(); x++)
		{
			Node fieldNode = fieldNodes.item(x);
			NodeList childNodes = fieldNode.getChildNodes();
			FieldItem fieldItem = new FieldItem();
			
			for (int i = 0; i < childNodes.getLength(); i++)
			{
				Node currentNode = childNodes.item(i);
				String nodeName = currentNode.getNodeName();
				
				// Name and label both write the title, so when both appear, whichever comes later
				// in the field wins.
				if (NAME.equals(nodeName) || LABEL.equals(nodeName))
				{
					// name/label becomes the title
					fieldItem.title = StringUtils.parseString(TAG, currentNode.getTextContent());
				} else if (VALUE.equals(nodeName))
				{
					// value becomes the subtitle
					fieldItem.subtitle = StringUtils.parseString(TAG, currentNode.getTextContent());
				}
                else if (HANDLER.equals(nodeName))
                {
                    fieldItem.handlerName = StringUtils.parseString(TAG, currentNode.getTextContent());
                }
                else if (LINK.equals(nodeName))
                {
                    fieldItem.uri = StringUtils.parseUri(TAG, currentNode.getTextContent());
                }
                else if (PARAM.equals(nodeName))
                {
                    // A bare param element is always stored under the key "param", so a second one
                    // replaces the first.
                    String paramValue = currentNode.getTextContent();
                    if (StringUtils.isNotEmpty(paramValue))
                        fieldItem.params.put(PARAM, paramValue);
                }

                // Each child of a params element becomes an entry keyed by its own element name;
                // for example <params><id>7</id></params> gives id=7. Children with empty text are
                // skipped.
                if (PARAMS.equals(nodeName))
                {
                    NodeList paramNodes = currentNode.getChildNodes();
                    for (int p = 0; p < paramNodes.getLength(); p++)
                    {
                        Node paramNode = paramNodes.item(p);
                        String paramValue = paramNode.getTextContent();
                        if (StringUtils.isNotEmpty(paramValue))
                            fieldItem.putParam(paramNode.getNodeName(), paramValue);
                    }
                }
			}

			// Only keep fields that have a title or a subtitle
            if (fieldItem.title != null || fieldItem.subtitle != null)
            {
                fields.add(fieldItem);
            }
		}
		return fields;
	}
}
