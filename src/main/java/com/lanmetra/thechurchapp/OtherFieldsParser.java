package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

import android.util.Log;

import com.lanmetra.util.DomXmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cycles through a list of FieldParser objects and attempts to extract a Field instance out of the XML. If no matches
 * are found, returns null.
 */
public class OtherFieldsParser
	{
	
	/** The Constant FIELD. */
	private static final String FIELD = "field";

	/** The Constant OTHER_FIELDS. */
	private static final String OTHER_FIELDS = "otherfields";

	/** The Constant TAG. */
	private static final String TAG = "OtherFieldsParser";

	/** The parsers. */
	private List<FieldParser> parsers;

	/**
	 * Instantiates a new other fields parser.
	 */
	public OtherFieldsParser()
		{
		// Order matters: parseField uses the first parser whose canParse accepts the XML.
		parsers = new ArrayList<FieldParser>();
		parsers.add(new EmailFieldParser());
		parsers.add(new TelephoneFieldParser());
		parsers.add(new HandlerFieldParser());
		// The plain FieldParser is the catch-all fallback, so any parser added after it would
		// never be reached.
		parsers.add(new FieldParser()); // must be last
		}

	/**
	 * Gets the identity.
	 * 
	 * @return the identity
	 */
	public String getIdentity()
		{
		return TAG;
		}

	/**
	 * Parses the.
	 * 
	 * @param xml
	 *            The XML.
	 * @return The other fields list.
	 */
	public List<Field> parse(String xml)
		{
		final List<Field> otherFields = new ArrayList<Field>();
		Document doc;
		try
			{
			// A document that cannot be parsed gives an empty list, never null.
			doc = DomXmlUtil.getDocument(xml);
			}
		catch (Exception e)
			{
			Log.e(TAG, e.toString());
			return otherFields;
			}

		final NodeList sections = doc.getElementsByTagName(OTHER_FIELDS);
		if (sections.getLength() == 0)
			{
			return otherFields;
			}
		// Only the first otherfields element is read; any later sections are ignored.
		final NodeList fieldNodes = ((Element) sections.item(0)).getElementsByTagName(FIELD);

		for (int i = 0; i < fieldNodes.getLength(); ++i)
			{
			Node node = fieldNodes.item(i);
			String fieldXml = DomXmlUtil.getNodeXml(node);
			Field field = parseField(fieldXml);
			// Fields that no parser accepts, or that parse to null, are skipped.
			if (field != null)
				{
				otherFields.add(field);
				}
			}

		return otherFields;
		}

	/**
	 * Cycle through the parsers and stop at the first one that can parse the XML.
	 * 
	 * @param fieldXml
	 *            The field XML.
	 * @return The field.
	 */
	private Field parseField(String fieldXml)
		{
		Field field = null;
		for (int i = 0; i < parsers.size(); ++i)
			{
			FieldParser parser = parsers.get(i);
			if (parser.canParse(fieldXml))
				{
				field = parser.parse(fieldXml);
				break;
				}
			}
		return field;
		}

	/**
	 * Parse the XML.
	 * 
	 * @param xml
	 *            The XML.
	 * @return The otherFields list.
	 */
	public static List<Field> getOtherFields(String xml)
		{
		// Whitespace between tags is removed before parsing. For example, "<a>\n  <b>" becomes
		// "<a><b>".
		String xmlString = xml.replaceAll(">\\s*<", "><");

		OtherFieldsParser op = new OtherFieldsParser();

		List<Field> otherFields = op.parse(xmlString);

		return otherFields;
		}
	}
