/*
 * Parses a flat field XML fragment into a Field using android.sax, following the IFieldParser
 * template: registerFields rebuilds the root and binds the name, label and value children to the
 * field created for this parse, then parseXml runs the SAX pass. canParse is a plain string test
 * on the raw text. Parse errors are logged and swallowed, so whatever the listeners had set before
 * the failure is still returned.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

public class FieldParser<T extends Field> extends IFieldParser<T> {
	private static final String TAG = "FieldParser";
	
	private static final String FIELD = "field";
	private static final String NAME = "name";
	private static final String LABEL = "label";
	private static final String VALUE = "value";

	protected RootElement root = new RootElement(FIELD);
	
	public String getIdentity() {
		return TAG;
	}
	
	@Override
	protected void parseXml(String xml) {
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}		
	}

	@Override
	public Boolean canParse(String xml) {
		// For example "<field><name>a</name><value>b</value></field>" passes, while text with
		// leading whitespace or an XML declaration before <field> fails startsWith.
		Boolean canParse = (xml.startsWith("<" + FIELD + ">") && xml.contains("<" + VALUE + ">"));
		return canParse;
	}

	@Override
	protected T createField() {				
        // Unchecked cast; subclasses override this to create their own Field subtype.
        return (T) new Field();
	}

	@Override
	protected void registerFields() {
		// A fresh root on each parse keeps listeners bound to an earlier field from also receiving
		// this document.
		root = new RootElement(FIELD);
		
		registerEndTextElementListener(NAME, getNameListener(field));
		// Label text is routed to the name listener, so when both elements are present whichever
		// closes last sets field.name.
		registerEndTextElementListener(LABEL, getNameListener(field));
		registerEndTextElementListener(VALUE, getValueListener(field));
	}

	protected void registerEndTextElementListener(String name, EndTextElementListener endTextElementListener) {
		registerEndTextElementListener(root, name, endTextElementListener);	
	}
	
	/**
	 * This overload lets subclasses attach listeners under a nested element rather than directly
	 * under the root.
	 */
	protected void registerEndTextElementListener(Element element, String name, EndTextElementListener endTextElementListener) {
		element.getChild(name).setEndTextElementListener(endTextElementListener);			
	}
	
	private EndTextElementListener getNameListener(final T field) {
		return new EndTextElementListener() {
			public void end(String body) {
				field.name = body;
			}
		};
	}
	
	private EndTextElementListener getValueListener(final T field) {
		return new EndTextElementListener() {
			public void end(String body) {
				field.value = body;
			}
		};
	}
}
