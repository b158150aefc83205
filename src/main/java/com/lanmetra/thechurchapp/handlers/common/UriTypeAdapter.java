/*
 * Gson adapter for android.net.Uri that writes a Uri as its string form and reads strings back
 * through StringUtils.parseUri; JSON null maps to null in both directions.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;

import java.io.IOException;

public final class UriTypeAdapter extends TypeAdapter<Uri> {
    /**
     * Matches Uri and its subclasses, and returns null otherwise so Gson keeps looking.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!Uri.class.isAssignableFrom(rawType)) {
                return null;
            }

            return (TypeAdapter<T>) new UriTypeAdapter(gson, type);
        }
    };

    public UriTypeAdapter(Gson gson, TypeToken<?> type) {
    }

    public void write(JsonWriter out, Uri value) throws IOException {
        if (value != null)
            out.value(value.toString());
        else out.nullValue();
    }

    public Uri read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        Uri uri;
        // What an unparsable string becomes is left to parseUri; a token that is neither a string
        // nor a number makes nextString throw.
        String jsonValue = in.nextString();

        uri = StringUtils.parseUri("UrlTypeAdapter", jsonValue);

        return uri;
    }
}
