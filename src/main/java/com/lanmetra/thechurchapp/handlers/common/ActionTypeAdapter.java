/*
 * Gson adapter that turns a JSON object into the right concrete ActionHandler subclass. FACTORY
 * claims every ActionHandler type and gives the adapter the next reflective adapter for that type.
 * read parses the value into a tree and tries that delegate when a subclass is requested;
 * otherwise ActionHandler.CreateHandler picks the class. That class is then filled by an adapter
 * built from its own base Gson builder and kept in a shared static map keyed by class.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public final class ActionTypeAdapter extends TypeAdapter<ActionHandler> {
    /**
     * Returning null for other types lets Gson try its remaining factories, and getDelegateAdapter
     * skips this factory, so the delegate is the next adapter in line and never calls back into
     * this one.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!ActionHandler.class.isAssignableFrom(rawType))
                return null;

            @SuppressWarnings("unchecked")
            TypeAdapter<T> parentAdapter = (TypeAdapter<T>) gson.getDelegateAdapter(this, type);
            return (TypeAdapter<T>) new ActionTypeAdapter(gson, type, parentAdapter);
        }
    };

    /**
     * Holds one adapter per concrete handler class; the adapter built from the first instance's
     * builder serves every later instance of that class.
     */
    public static HashMap<Class, TypeAdapter> adapterCache = new HashMap<Class, TypeAdapter>();

    private final Gson gson;
    private final TypeAdapter delegate;
    private final TypeToken<?> type;

    public ActionTypeAdapter(Gson gson, TypeToken<?> type, TypeAdapter delegate) {
        this.gson = gson;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public ActionHandler read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Reading the whole value as a tree first lets it be used twice: once to pick the handler
        // class, then again to fill an instance of that class.
        TypeAdapter<?> delegate = gson.getAdapter(JsonObject.class);
        JsonElement tree = (JsonElement) delegate.read(in);

        ActionHandler action = null;

        JsonObject jObj = null;
        if (tree.isJsonObject()) {
            jObj = tree.getAsJsonObject();

            // Only a subclass request goes to the delegate; a request for ActionHandler itself
            // falls through to CreateHandler below.
            if (type.getRawType() != ActionHandler.class)
                action = (ActionHandler) this.delegate.fromJsonTree(jObj);
        }

        // Reached for the base type or when the delegate yields null; a non-object value leaves
        // jObj null, so nothing is created and null is returned.
        if (action == null) {
            if (jObj != null)
                action = ActionHandler.CreateHandler(jObj);

            if (action != null) {
                // Captured before re-parsing, because the fresh instance from the cached adapter
                // may not carry the name and URI that CreateHandler set.
                String originalHandlerName = action.getHandlerName();
                Uri originalFeedUri = action.getFeedUri();

                TypeAdapter cachedAdapter = adapterCache.get(action.getClass());
                if (cachedAdapter == null) {
                    Gson baseGson = action.createBaseGsonBuilder().create();
                    //adapter for the concrete handler class, cached per class
                    TypeToken<?> pType = TypeToken.get(action.getClass());
                    cachedAdapter = baseGson.getDelegateAdapter(null, pType);
                    adapterCache.put(action.getClass(), cachedAdapter);
                }

                action = (ActionHandler) cachedAdapter.fromJsonTree(tree);

                //Make sure we always have a valid FeedUri and HandlerName in place
                if (!FormatUtil.stringsEqual(originalHandlerName, action.getHandlerName()))
                    action.setHandlerName(originalHandlerName);

                // The original URI replaces the new one only when the new one is invalid and the
                // original is valid.
                if (!StringUtils.isValidUri(action.feedUri) && StringUtils.isValidUri(originalFeedUri))
                    action.setFeedUri(originalFeedUri);
            }
        }

        return action;
    }

    @Override
    public void write(JsonWriter out, ActionHandler value) throws IOException {
    }
}
