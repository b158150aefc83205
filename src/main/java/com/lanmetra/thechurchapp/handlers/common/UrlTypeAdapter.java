/*
 * Gson adapter for java.net.URL that writes the URL's toString form and reads strings back through
 * StringUtils.parseUrl; JSON null stays null in both directions.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.net.URL;

public final class UrlTypeAdapter extends TypeAdapter<URL> {
    /**
     * Matches URL and any subclass, and returns null for other types so Gson moves on to later
     * factories.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!URL.class.isAssignableFrom(rawType)) {
                return null;
            }

            return (TypeAdapter<T>) new UrlTypeAdapter(gson, type);
        }
    };

    public UrlTypeAdapter(Gson gson, TypeToken<?> type) {
    }

    public void write(JsonWriter out, URL value) throws IOException {
        if (value != null)
            out.value(value.toString());
        else out.nullValue();
    }

    public URL read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        URL url;
        // A numeric token is accepted as its text, and any other non-string token makes nextString
        // throw; handling of malformed URLs is left to parseUrl.
        String jsonValue = in.nextString();

        url = StringUtils.parseUrl("UrlTypeAdapter", jsonValue);

        return url;
    }
}
