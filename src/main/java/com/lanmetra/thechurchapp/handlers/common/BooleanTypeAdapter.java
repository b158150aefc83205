/*
 * Converts Boolean values to and from JSON for Gson, passing a JSON null through as a null Boolean
 * in both directions. The factory returns this adapter only for types assignable to Boolean.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

	public static final TypeAdapterFactory factory = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			Class<? super T> rawType = type.getRawType();
			// Boolean.class.isAssignableFrom(boolean.class) is false, so primitive boolean fields
			// get null here and fall back to Gson's default handling.
			if (!Boolean.class.isAssignableFrom(rawType)) {
				return null;
			}

			return (TypeAdapter<T>) new BooleanTypeAdapter(gson, type);
		}
	};

	public BooleanTypeAdapter(Gson gson, TypeToken<?> t) {

	}

	@Override
	public void write(JsonWriter writer, Boolean value) throws IOException {
		if (value != null) {
			writer.value(value.booleanValue());
		} else {
			writer.nullValue();
		}
	}

	@Override
	public Boolean read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}

		// nextBoolean throws if the token is not a JSON boolean, so a quoted "true" or a number
		// fails the read.
		boolean value = reader.nextBoolean();
		return new Boolean(value);
	}
}
