/*
 * Setting whose value is read and written as a plain string, falling back to the default and
 * treating null as unset.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class StringSetting extends Setting {

    public String getStringValue() {
        JsonElement value = getValue();
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    public void setStringValue(String value) {
        this.value = value != null ? new JsonPrimitive(value) : null;
    }
}
