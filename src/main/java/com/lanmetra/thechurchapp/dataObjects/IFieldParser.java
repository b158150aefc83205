/*
 * Base for parsers that build one Field from XML: parse creates a fresh field, lets the subclass
 * register fields, then parses the XML into it.
 */
package com.lanmetra.thechurchapp.dataObjects;

/**
 * Encapsulates logic to parse a Field.
 */
abstract class IFieldParser<T extends Field> {
	protected T field;

	public final T parse(String xml) {
		field = createField();
		registerFields();
		parseXml(xml);
		return field;
	}

	public IFieldParser() {

	}

	protected abstract void parseXml(String xml);

	protected abstract void registerFields();

	public abstract Boolean canParse(String fieldTypeId);

	protected abstract T createField();
}
