/*
 * Deserializes and serializes Setting objects with Gson, picking the concrete subclass from the
 * JSON "type" field. Gson uses FACTORY to build this adapter for Setting and any subclass. On
 * read, the object is first buffered as a JsonObject tree and its type is inspected. The tree is
 * then re-parsed with a Gson built from that setting's own base builder, and the stored value is
 * applied afterwards. On write, the value serializes itself through its own builder.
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
import com.lanmetra.util.StringUtils;

import java.io.IOException;

public class SettingTypeAdapter extends TypeAdapter<Setting> {
  /**
   * Returns null for types that are not Setting or a subclass of it, so Gson moves on to its other
   * factories for those types.
   */
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      Class<?> rawType = type.getRawType();

      if (!Setting.class.isAssignableFrom(rawType)) {
        return null;
      }

      return (TypeAdapter<T>) new SettingTypeAdapter(gson, type);
    }
  };

  private final Gson gson;

  public SettingTypeAdapter(Gson gson, TypeToken<?> type) {
    this.gson = gson;
  }

  /**
   * Maps the type tag to a subclass: a missing tag or "bool" gives BooleanSetting, "string" gives
   * StringSetting, and any other tag, such as "color", falls back to a plain Setting.
   */
  private Setting createSettingForType(String type) {
    Setting setting;

    if (type == null || type.equals("bool")) {
      setting = new BooleanSetting();
    } else if (type.equals("string")) {
      setting = new StringSetting();
    } else {
      setting = new Setting();
    }

    return setting;
  }

  @Override
  public Setting read(JsonReader input) throws IOException {
    if (input.peek() == JsonToken.NULL) {
      input.nextNull();
      return null;
    }

    // Reading the whole object into a tree first lets the "type" key be read wherever it appears,
    // before any field is bound.
    TypeAdapter<JsonObject> fallbackAdapter = gson.getAdapter(JsonObject.class);
    JsonObject jsonObject = fallbackAdapter.read(input);

    Setting setting = null;

    // retrieve basic type information before deserializing:
    String type = StringUtils.getString(jsonObject, "type");
    setting = createSettingForType(type);

    // now deserialize with the specific subclass:
    if (setting != null) {
      // The instance from createSettingForType only supplies the builder and the target class; the
      // returned object is a new one parsed from the tree.
      setting = setting.createBaseGsonBuilder().create().fromJson(jsonObject, setting.getClass());

      // load saved value:
      setting.applySavedValue();
    }

    return setting;
  }

  @Override
  public void write(JsonWriter out, Setting value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    // Passing the runtime class makes subclass fields part of the output.
    value.createGsonBuilder().create().toJson(value, value.getClass(), out);
  }
}
