/*
 * Deserializes a SharingData from JSON with Gson by reading the whole value as a JsonObject tree,
 * then walking its items array and taking the first action of each item. A defaultShare handler
 * fills the body and URL, an htmlShare handler fills the HTML body, and later items overwrite
 * earlier ones. FACTORY hands this adapter to Gson for SharingData and its subclasses.
 */
package com.lanmetra.util.actionsheet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.io.IOException;

public final class ShareActionTypeAdapter extends TypeAdapter<SharingData> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> clazz = typeToken.getRawType();
            // Returning null tells Gson this factory does not handle the type, so other factories
            // are tried.
            if (!SharingData.class.isAssignableFrom(clazz)) {
                return null;
            }
            @SuppressWarnings("unchecked")
                    TypeAdapter<T> result = (TypeAdapter<T>) new ShareActionTypeAdapter(gson, typeToken);
            return result;
        }
    };

    private final Gson gson;

    public ShareActionTypeAdapter(Gson gson, TypeToken<?> type) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, SharingData sharingData) {
    }

    @Override
    public SharingData read(JsonReader jsonReader) throws IOException {

        // A JSON null is consumed so the reader stays aligned, and it yields null rather than an
        // empty SharingData.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        SharingData sharingData = new SharingData();

        TypeAdapter<JsonObject> adapter = this.gson.getAdapter(JsonObject.class);
        JsonObject jsonObject = adapter.read(jsonReader);

        if (jsonObject != null) {
            if (jsonObject.has("items")) {
                JsonArray items = jsonObject.getAsJsonArray("items");
                if (items != null) {
                    for (JsonElement item : items) {
                        // Each item must be a JSON object; items without actions, or with an empty
                        // actions array, leave the data unchanged. Example:
                        // {"items":[{"actions":[{"handler":"htmlShare","body":"<b>x</b>"}]}]} sets
                        // only the HTML body to "<b>x</b>".
                        JsonObject obj = item.getAsJsonObject();
                        JsonArray actions = obj.has("actions") ? obj.getAsJsonArray("actions") : null;
                        JsonObject action = (actions != null && actions.size() > 0) ? actions.get(0).getAsJsonObject() : null;
                        String handler = action != null ? StringUtils.getString(action, "handler") : null;
                        if ("defaultShare".equals(handler)) {
                            sharingData.setBody(StringUtils.getString(action, "body"));
                            sharingData.setUrl(StringUtils.getString(action, "url"));
                        } else if ("htmlShare".equals(handler)) {
                            sharingData.setHtmlBody(StringUtils.getString(action, "body"));
                        }
                    }
                }
            }
        }

        return sharingData;
    }


}
