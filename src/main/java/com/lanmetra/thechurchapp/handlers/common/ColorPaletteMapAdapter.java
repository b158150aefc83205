/*
 * Gson adapter that reads and writes a ColorPaletteMap, a map from theme keys to ColorPalette
 * objects. read parses the JSON object in two passes: first every object-valued entry becomes a
 * palette, then each entry whose "colors" string names another key is pointed at that key's
 * palette. write emits each palette through an Expose-only Gson, or a "{{colors:name}}"
 * placeholder string where the map's template mapping names one. Both directions use a freshly
 * built Gson that has none of these factories registered.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ColorPaletteMap;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

public class ColorPaletteMapAdapter extends TypeAdapter<ColorPaletteMap> {
    /**
     * Claims ColorPaletteMap and any subclass, and returns null for other types so Gson keeps
     * looking.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!ColorPaletteMap.class.isAssignableFrom(rawType))
                return null;
            @SuppressWarnings("unchecked")
            TypeAdapter<T> parentAdapter = (TypeAdapter<T>) gson.getDelegateAdapter(this, type);
            return (TypeAdapter<T>) new ColorPaletteMapAdapter(gson, type, parentAdapter);
        }
    };

    private final Gson gson;
    private final TypeToken<?> type;

    public ColorPaletteMapAdapter(Gson gson, TypeToken<?> type, TypeAdapter delegate) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public ColorPaletteMap read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        TypeAdapter<?> delegate = gson.getAdapter(JsonObject.class);
        JsonElement tree = (JsonElement) delegate.read(in);

        ColorPaletteMap colors = new ColorPaletteMap();

        JsonObject jObj = null;
        if (tree.isJsonObject())
            jObj = tree.getAsJsonObject();

        //Create a new Gson object so we don't recurse back into ourselves
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // A subclass type or a non-object value skips both passes and returns the empty map.
        if ((jObj != null) && (type.getRawType() == ColorPaletteMap.class)) {
            //first pass, use colors included in template
            for (Entry<String, JsonElement> entry : jObj.entrySet()) {
                if (entry.getKey() instanceof String) {
                    if (entry.getValue() instanceof JsonObject) {
                        // Parsed with the local Expose-only Gson, so only the annotated
                        // ColorPalette fields are read.
                        ColorPalette colorPalette = gson.fromJson((JsonObject) entry.getValue(), ColorPalette.class);
                        colors.put(entry.getKey().toString(), colorPalette);
                    }
                }
            }

            //second pass, entries that reference another palette through "colors" reuse that palette
            for (Entry<String, JsonElement> entry : jObj.entrySet()) {
                String key = (entry.getKey() instanceof String) ? entry.getKey().toString() : null;

                // Example: {"a":{...},"b":{"colors":"a"}} makes b share a's palette instance.
                // Resolution goes one step only, so in a chain an entry's result depends on
                // whether its target was already rewritten earlier in entry order.
                String colorPaletteId = StringUtils.getString(StringUtils.getObject(jObj, key), "colors");

                // An empty or unknown id leaves the first-pass value in place, and entries whose
                // value was not an object stay absent.
                if (StringUtils.isNotEmpty(colorPaletteId) && colors.get(colorPaletteId) != null)
                    colors.put(key, colors.get(colorPaletteId));
            }
        }

        return colors;
    }

    public void write(JsonWriter out, ColorPaletteMap value)
            throws IOException {
        if (value != null) {
            Map<String, String> templateMapping = value.getTemplateMapping();

            out.beginObject();

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            for (Entry<String, ColorPalette> entry : value.entrySet()) {
                String themeKey = entry.getKey();
                try {
                    out.name(themeKey);

                    // Example: theme key "header" mapped to "brand" writes "header":
                    // "{{colors:brand}}" instead of the palette fields.
                    String key = templateMapping.get(themeKey);
                    if (StringUtils.isNotEmpty(key))
                        out.value(String.format("{{colors:%s}}", key));
                    else
                        gson.toJson(entry.getValue(), ColorPalette.class, out);
                } catch (Exception ex) {
                    //Just skip this color when writing json
                }
            }

            out.endObject();
        } else out.nullValue();
    }
}
