/*
 * Extends the field parser to also read handler and link children into a HandlerField, where
 * setLink derives a navigation item. canParse additionally requires a handler tag, and isHandler
 * tests with a case-insensitive regex whether the XML names a given handler.
 */
package com.lanmetra.thechurchapp;

import android.sax.EndTextElementListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandlerFieldParser<T extends HandlerField> extends FieldParser<T> {
	private static final String TAG = "HandlerFieldParser";
	
	private static final String HANDLER = "handler";
	private static final String LINK = "link";
	
	@Override
	public String getIdentity() {
		return TAG;
	}
	
	@Override
	protected void parseXml(String xml) {
		super.parseXml(xml);
	}

	@Override
	public Boolean canParse(String xml) {
		// For example "<field><value>x</value><handler>PDF</handler></field>" passes, while the
		// same text without a handler tag is rejected even though it would pass the parent check.
		Boolean canParse = super.canParse(xml) && xml.contains("<" + HANDLER + ">");		
		return canParse;
	}
	
	@Override
	protected void registerFields() {
		// The parent call runs first because it replaces root; listeners attached before it would
		// sit on a root that is then discarded.
		super.registerFields();

		registerEndTextElementListener(HANDLER, getHandlerListener((T) field));
		registerEndTextElementListener(LINK, getLinkListener((T) field));
	}

	@Override
	protected T createField() {
		return (T) new HandlerField();
	}

	protected Boolean isHandler(String xml, String handlerName) {
		// With handlerName "PDF" the pattern matches "<handler>pdf</handler>" but not "<handler>
		// PDF </handler>", since whitespace inside the tags is not allowed for.
		String pattern = String.format("<%s>%s</%s>", HANDLER, handlerName, HANDLER);

		Pattern patternString = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = patternString.matcher(xml);

		boolean matchFound = matcher.find();
		
		return matchFound;
	}
	
	private EndTextElementListener getHandlerListener(final T field) {
		return new EndTextElementListener() {
			public void end(String body) {
				field.setHandler(body);
			}
		};
	}
	
	private EndTextElementListener getLinkListener(final T field) {
		return new EndTextElementListener() {
			public void end(String body) {
				field.setLink(body);
			}
		};
	}
}
