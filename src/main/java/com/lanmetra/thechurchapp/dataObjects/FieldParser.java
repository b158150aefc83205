/*
 * Reads one field element with Android's SAX helpers. The text of a name or label child goes into
 * field.name and the text of a value child goes into field.value. registerFields builds a fresh
 * root with end-of-text listeners, and parseXml feeds the XML through that root's handler.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

public class FieldParser<T extends Field> extends IFieldParser<T>
{
	private static final String TAG = "FieldParser";
	
	private static final String FIELD = "field";
	private static final String NAME = "name";
	private static final String LABEL = "label";
	private static final String VALUE = "value";
	
	protected RootElement root;
	
	public FieldParser()
	{
		root = new RootElement(FIELD);
	}
	
	public String getIdentity()
	{
		return TAG;
	}
	
	@Override
	public Boolean canParse(String xml)
	{
		// Both checks are plain string tests. The XML must begin exactly with "<field>", so a
		// leading declaration, whitespace or a root attribute makes this return false.
		Boolean sameRoot = xml.startsWith("<" + FIELD + ">");
		Boolean hasValue = xml.contains("<" + VALUE + ">");
		return sameRoot && hasValue;
	}
	
	@Override
	protected void parseXml(String xml)
	{
		try
		{
			// Parse errors are logged and swallowed, leaving whatever values the listeners had
			// already set.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
	}
	
	@Override
	protected void registerFields()
	{
		// The root is replaced here, so listeners must be registered after this line. Each
		// listener keeps the field object referenced at this moment.
		root = new RootElement(FIELD);
		
		registerEndTextElementListener(NAME, getNameListener(field));
		registerEndTextElementListener(LABEL, getNameListener(field));
		registerEndTextElementListener(VALUE, getValueListener(field));
	}
	
	protected void registerEndTextElementListener(Element root, String tag, EndTextElementListener listener)
	{
		root.getChild(tag).setEndTextElementListener(listener);
	}
	
	protected void registerEndTextElementListener(String tag, EndTextElementListener listener)
	{
		registerEndTextElementListener(root, tag, listener);
	}
	
	private EndTextElementListener getNameListener(final T field)
	{
		return new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                field.name = body;
            }
        };
	}
	
	private EndTextElementListener getValueListener(final T field)
	{
		return new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                field.value = body;
            }
        };
	}

	@Override
	protected T createField()
	{
		return (T) new Field();
	}
}
