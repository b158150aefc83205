/*
 * Parses the email variant of handler-field XML. canParse accepts XML only if it is an email
 * handler, passes the base checks, and has address, subject and body elements inside params.
 * registerFields then attaches text listeners under params that copy each of those three elements
 * into the field being built.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailFieldParser extends HandlerFieldParser<EmailField> {
	private static final String TAG = "EmailFieldParser";
	private static final String PARAMS = "params";
	private static final String EMAIL = "email";
	private static final String BODY = "body";
	private static final String SUBJECT = "subject";
	private static final String ADDRESS = "address";
	/**
	 * Filled as "<params>.*<name>.*</params>", which matches a name tag that appears after an
	 * opening params tag and before a later closing one.
	 */
	private static final String MATCHER_FORMAT = "<%s>.*<%s>.*</%s>";

	@Override public String getIdentity()
	{
		return TAG;
	}

    protected void parseXml(String xml) {
        super.parseXml(xml);
	}

    public Boolean canParse(String xml) {
    	Boolean result = false;
    	if (isHandler(xml, EMAIL)) {
    		result = super.canParse(xml);
    		Boolean hasBody = hasElement(xml, BODY);
    		Boolean hasSubject = hasElement(xml, SUBJECT);
    		Boolean hasAddress = hasElement(xml, ADDRESS);
    		// All three elements must be present, in addition to the base check.
    		result = result && hasBody && hasSubject && hasAddress;
    	}
        return result;
	}

	@Override protected EmailField createField() {
		return new EmailField();
	}

	@Override
	protected void registerFields() {
		super.registerFields();
		Element param = root.getChild(PARAMS);
		registerEndTextElementListener(param, ADDRESS, getAddressListener(field));
		// Subject text is stored in field.subject by getLinkListener.
		registerEndTextElementListener(param, SUBJECT, getLinkListener(field));
		registerEndTextElementListener(param, BODY, getBodyListener(field));
	}
	
	/**
	 * A case-insensitive regex check that spans newlines, with no real XML parsing. For example,
	 * "<PARAMS>\n<body>hi</body></params>" counts as having body.
	 */
	private boolean hasElement(String xml, String elementName) {
		String format = String.format(MATCHER_FORMAT, PARAMS, elementName, PARAMS);
		Pattern pattern = Pattern.compile(format, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(xml);
		return matcher.find();
	}
	
	private EndTextElementListener getAddressListener(final EmailField field) {
		EndTextElementListener listener = new EndTextElementListener(){
	        public void end(String body) {
	        	field.address = body;
	        }
		};
		return listener;
	}

	private EndTextElementListener getLinkListener(final EmailField field) {
		EndTextElementListener listener = new EndTextElementListener(){
	        public void end(String body) {
	        	field.subject = body;
	        }
		};
		return listener;
	}
	
	private EndTextElementListener getBodyListener(final EmailField field) {
		EndTextElementListener listener = new EndTextElementListener(){
	        public void end(String body) {
	        	field.body = body;
	        }
		};
		return listener;
	}
}
