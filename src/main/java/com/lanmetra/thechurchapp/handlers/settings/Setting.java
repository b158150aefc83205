/*
 * Base model for one setting received as JSON, holding its feature type, identifiers and a JSON
 * value that falls back to a default when unset. Only settings of the MASTER feature get a
 * preferences key, so only they can be saved to and restored from the app's no-backup shared
 * preferences; a copy left in the backed-up preferences is moved over on restore. Gson handles
 * only exposed fields and writes nulls, and deserializing through createGsonBuilder fills in this
 * same instance instead of creating a new one.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.lang.reflect.Type;

public class Setting {
    @Expose
    @SerializedName("feature")
    public FeatureType featureType;
    /**
     * Wire names come from SerializedName, so JSON uses "feature", "sapid" and "appkey" rather
     * than the field names.
     */
    @Expose
    @SerializedName("sapid")
    public String sapId;
    @Expose
    @SerializedName("appkey")
    public String appKey;
    @Expose
    public JsonElement value;
    /**
     * Never written by toJson, so a saved or uploaded setting carries only its explicit value, not
     * the default.
     */
    @Expose(serialize = false)
    protected JsonElement defaultValue;

    /**
     * Uses the enum constant name, not its serialized name: a MASTER setting with appKey "abc"
     * maps to "setting_MASTER_abc", with a null appKey to "setting_MASTER", and every other
     * feature type to null.
     */
    private String getSettingKey() {
        String key = null;
        if (featureType == FeatureType.MASTER) {
            key = String.format("setting_%s", featureType.name());
            if (appKey != null) {
                key = String.format("%s_%s", key, appKey);
            }
        }
        return key;
    }

    /**
     * The migration runs before the read so a value found only in the backed-up store is still
     * applied; both edits use commit, so they finish before the lookup that follows.
     */
    public void applySavedValue() {
        SharedPreferences noBackupPrefs = TheChurchApp.getNoBackupPreferences();
        SharedPreferences backedUpPrefs = TheChurchApp.getDefaultPreferences();
        if (getSettingKey() != null && backedUpPrefs.contains(getSettingKey())) {
            // Move a value found in the backed-up preferences over to the no-backup preferences.
            String valueJson = backedUpPrefs.getString(getSettingKey(), null);
            noBackupPrefs.edit().putString(getSettingKey(), valueJson).commit();
            backedUpPrefs.edit().remove(getSettingKey()).commit();

        }
        if (getSettingKey() != null && noBackupPrefs.contains(getSettingKey())) {
            String valueJson = noBackupPrefs.getString(getSettingKey(), null);
            // Because createGsonBuilder's instance creator returns this object, Gson writes the
            // saved fields straight into this instance, so feature, sapid and appkey from the
            // stored JSON also replace the current ones.
            value = ((Setting) createGsonBuilder().create().fromJson(valueJson, getClass())).value;
        }
    }

    public boolean canSaveValue() {
        return getSettingKey() != null;
    }

    public GsonBuilder createBaseGsonBuilder() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls();
    }

    public GsonBuilder createGsonBuilder() {
        final Setting self = this;
        // Registered only for the exact runtime class, so nested objects of other types are still
        // created normally.
        return createBaseGsonBuilder().registerTypeAdapter(this.getClass(), new InstanceCreator<Setting>() {
            @Override
            public Setting createInstance(Type type) {
                return self;
            }
        });
    }

    public Setting fromJson(String json) {
        return createGsonBuilder().create().fromJson(json, getClass());
    }

    /**
     * A null value means "not set by the user", which is why callers test value directly when they
     * need to tell an explicit choice from the default.
     */
    protected JsonElement getValue() {
        return value == null ? defaultValue : value;
    }

    /**
     * Stores the whole serialized setting, not just the value, so applySavedValue can parse it
     * back with the same Gson setup.
     */
    public void saveValue() {
        String key = getSettingKey();
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = TheChurchApp.getNoBackupPreferences().edit();
        editor.putString(key, toJson());
        editor.commit();
    }

    public String toJson() {
        return createGsonBuilder().create().toJson(this);
    }

    /**
     * Feature strings in JSON that match none of these names leave the field null, since Gson does
     * not fall back to UNKNOWN on its own.
     */
    public enum FeatureType {
        @SerializedName("none")
        NONE,
        @SerializedName("appUser")
        APP_USER,
        @SerializedName("master")
        MASTER,
        @SerializedName("notifications_channel")
        NOTIFICATIONS_CHANNEL,
        @SerializedName("unknown")
        UNKNOWN

    }
}
