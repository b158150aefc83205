/*
 * Template for field parsers: parse creates a fresh field, has the subclass register listeners
 * bound to it, then parses the XML, always in that order.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

abstract class IFieldParser<T extends Field> {
	protected T field;
	
	public IFieldParser() { }
	
	public final T parse(String xml) {
		field = createField();
		
		registerFields();
		
		parseXml(xml);
		
		return field;
	}

	public abstract Boolean canParse(String xml);
	
	protected abstract T createField();
	protected abstract void parseXml(String xml);
	protected abstract void registerFields();
}
