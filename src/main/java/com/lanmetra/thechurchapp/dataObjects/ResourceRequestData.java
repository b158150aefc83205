/*
 * Holds one resource request record and turns it into JSON with Gson. Only the fields marked
 * @Expose are written, under their @SerializedName keys where one is given, and dates go through
 * DateTypeAdapter.FACTORY. lastAccessedAt starts as the time the object was created.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;

public final class ResourceRequestData {
    /**
     * The unique ID of resource request
     */
    @Expose
    public String id;

    /**
     * The request's target (resource)
     */
    @Expose
    @SerializedName("resource_id")
    public String resourceId;

    /**
     * The request type
     */
    @Expose
    public String type;

    /**
     * The last time the request was made
     */
    @Expose
    @SerializedName("last_accessed_at")
    public Date lastAccessedAt = new Date();

    private final GsonBuilder createGsonBuilder() {
        // The InstanceCreator gives Gson this same object whenever it needs a new
        // ResourceRequestData, so a Gson built here would fill this instance instead of a fresh
        // one.
        GsonBuilder builder = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(DateTypeAdapter.FACTORY).registerTypeAdapter(ResourceRequestData.class, new InstanceCreator<ResourceRequestData>() {
            public final ResourceRequestData createInstance(Type type) {
                return ResourceRequestData.this;
            }
        });
        return builder;
    }

    public final String toJson() {
        // A new Gson is built on every call.
        String json = this.createGsonBuilder().create().toJson(this);
        return json;
    }
}
