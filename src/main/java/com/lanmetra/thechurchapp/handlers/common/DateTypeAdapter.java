/*
 * Gson adapter for java.util.Date that writes dates as UTC timestamp strings with milliseconds and
 * reads strings back through StringUtils.parseDate; JSON null maps to null in both directions.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateTypeAdapter extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!Date.class.isAssignableFrom(rawType)) {
                return null;
            }

            return (TypeAdapter<T>) new DateTypeAdapter(gson, type);
        }
    };

    public DateTypeAdapter(Gson gson, TypeToken<?> type) {
    }

    public void write(JsonWriter out, Date value) throws IOException {
        if (value != null) {
            // A new formatter on each call keeps SimpleDateFormat, which holds mutable state, out
            // of shared use. Example: epoch 0 writes "1970-01-01T00:00:00.000Z", where the Z is a
            // literal that is correct only because the zone is set to UTC below.
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
            out.value(dtf.format(value));
        } else out.nullValue();
    }

    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        Date d;
        // nextString also accepts a numeric token and returns its text; any other token makes it
        // throw.
        String jsonValue = in.nextString();

        d = StringUtils.parseDate("DateTypeAdapter", jsonValue);

        return d;
    }
}
