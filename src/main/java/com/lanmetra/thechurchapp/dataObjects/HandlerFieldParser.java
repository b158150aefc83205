/*
 * Extends the field parser so it also reads handler and link elements into a HandlerField. It
 * accepts only XML that also contains a <handler> element.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.sax.EndTextElementListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandlerFieldParser<T extends HandlerField> extends FieldParser<T>
{
	private static final String TAG = "HandlerFieldParser";

    private static final String HANDLER = "handler";
    private static final String LINK = "link";

	@Override
	public Boolean canParse(String xml)
	{
		Boolean superRes = super.canParse(xml);
		Boolean hasHandler = xml.contains("<" + HANDLER + ">");

		return superRes && hasHandler;
	}

	protected Boolean isHandler(String xml, String handler)
	{
		// The handler argument becomes part of the regex pattern rather than literal text, and
		// case is ignored, so "web" also matches <handler>Web</handler>.
		Pattern pattern = Pattern.compile(String.format("<%s>%s</%s>", HANDLER, handler, HANDLER),
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(xml);
		return matcher.find();
	}

	@Override
	public String getIdentity()
	{
		return TAG;
	}
	
	@Override
    protected void parseXml(String xml)
    {
        super.parseXml(xml);
    }
	
	@Override
	protected void registerFields()
	{
		// The superclass call must come first because it replaces the root element; listeners
		// added before it would sit on the discarded root.
		super.registerFields();
		
		registerEndTextElementListener(HANDLER, getHandlerListener(field));
        registerEndTextElementListener(LINK, getLinkListener(field));
	}

	@Override
	protected T createField()
	{
		return (T) new HandlerField();
	}
	
	private EndTextElementListener getHandlerListener(final T field)
	{
		return new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                field.setHandler(body);
            }
        };
	}

    private EndTextElementListener getLinkListener(final T field)
    {
        return new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                field.setLink(body);
            }
        };
    }
}
