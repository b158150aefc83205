/*
 * Boolean-valued setting that keeps its state as a JSON primitive in the inherited value field,
 * with an optional default used while no value is set. Reads go through the base fallback from
 * value to default, writes replace value, and its Gson builder adds a boolean type adapter to the
 * base configuration.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lanmetra.thechurchapp.handlers.common.BooleanTypeAdapter;

public class BooleanSetting extends Setting {

    public BooleanSetting() {

    }

    public BooleanSetting(boolean a) {
        defaultValue = new JsonPrimitive(new Boolean(a));
    }

    /**
     * Builds new JsonPrimitive wrappers so later setBooleanValue calls on the copy leave this
     * instance untouched; appKey and appKey-dependent state are not carried over, so the copy's
     * appKey stays null.
     */
    public BooleanSetting copy() {
        BooleanSetting copy = new BooleanSetting();
        copy.featureType = featureType;
        copy.sapId = sapId;
        if (defaultValue != null) {
            copy.defaultValue = new JsonPrimitive(new Boolean(defaultValue.getAsBoolean()));
        }
        if (value != null) {
            copy.value = new JsonPrimitive(new Boolean(value.getAsBoolean()));
        }
        return copy;
    }

    @Override
    public GsonBuilder createBaseGsonBuilder() {
        return super.createBaseGsonBuilder().registerTypeAdapterFactory(BooleanTypeAdapter.factory);
    }

    public boolean getBooleanValue() {
        JsonElement value = getValue();
        // A non-primitive element, such as an object or array, reads as false rather than
        // throwing.
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    public void setBooleanValue(boolean value) {
        this.value = new JsonPrimitive(new Boolean(value));
    }
}
