/*
 * Reads SettingsRow objects from JSON through a Gson adapter that FACTORY supplies for SettingsRow
 * and its subclasses. Each object is buffered as a tree and parsed with the row's base Gson
 * builder. commonSetup runs before the row is returned.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SettingsRowTypeAdapter extends TypeAdapter<SettingsRow> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      Class<?> rawType = type.getRawType();

      if (!SettingsRow.class.isAssignableFrom(rawType)) {
        return null;
      }

      return (TypeAdapter<T>) new SettingsRowTypeAdapter(gson, type);
    }
  };
  private final Gson gson;
  
  public SettingsRowTypeAdapter(Gson gson, TypeToken<?> type) {
    this.gson = gson;
  }

  @Override
  public SettingsRow read(JsonReader input) throws IOException {
    if (input.peek() == JsonToken.NULL) {
      input.nextNull();
      return null;
    }
    
    TypeAdapter<JsonObject> fallbackAdapter = gson.getAdapter(JsonObject.class);
    JsonObject jsonObject = fallbackAdapter.read(input);
    
    SettingsRow row = new SettingsRow();
    // The temporary row only provides the builder. The result is a new instance, always of class
    // SettingsRow, even when a subclass was requested.
    row = row.createBaseGsonBuilder().create().fromJson(jsonObject, SettingsRow.class);
    row.commonSetup();
    
    return row;
  }

  @Override
  public void write(JsonWriter out, SettingsRow value) {
    // not implemented
  }
}
