package com.lanmetra.thechurchapp.dataObjects;

import java.io.Serializable;

/**
 * A name/value row of the "other fields" section of a detail (location, app detail...).
 * HandlerField, TelephoneField, EmailField and DirectionsField extend it.
 */
public class Field implements Serializable {
    public String name;
    public String value;

    public Field copy() {
        Field field = new Field();
        copyTo(field);
        return field;
    }

    protected void copyTo(Field field) {
        field.name = name;
        field.value = value;
    }

    @Override
    public String toString() {
        return String.format("Name: %s Value: %s", name, value);
    }
}
