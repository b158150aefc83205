/*
 * Collects the settings that carry an explicit value from a list of settings rows into one JSON
 * document for upload. Notification channel switches are combined with the saved master switch, so
 * a channel reads as on only when the master is on too. An empty result turns into null instead of
 * JSON, which lets callers treat "nothing set" as a distinct state.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.BooleanTypeAdapter;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingStates {
    @Expose
    List<Setting> settings = new ArrayList<>();

    /**
     * Only rows whose own setting has a non-empty sapId contribute; the settings inside such a row
     * are then filtered one by one. The master is loaded from preferences once, before the loop,
     * and shared by every row.
     */
    public SettingStates(List<SettingsRow> tableRows, String appKey) {
        BooleanSetting master = SettingsHandler.getMasterSetting(appKey);
        for (SettingsRow row : tableRows) {
            List<Setting> currentSettings = row.settings;
            if (currentSettings == null) {
                continue;
            }
            for (Setting setting : currentSettings) {
                if (StringUtils.isNotEmpty(row.setting.sapId)) {
                    if (setting instanceof BooleanSetting && setting.featureType == Setting.FeatureType.NOTIFICATIONS_CHANNEL) {
                        // The copy keeps the row's own setting unchanged. Example: channel value
                        // null with default true, master saved as false, gives a copy valued true
                        // && false = false, which is uploaded; if both values are null nothing is
                        // copied and the channel is skipped below.
                        if (setting.value != null || master.value != null) {
                            BooleanSetting newSetting = ((BooleanSetting) setting).copy();
                            newSetting.setBooleanValue(newSetting.getBooleanValue() && master.getBooleanValue());
                            setting = newSetting;
                        }
                    }
                    if (setting.value != null) {
                        settings.add(setting);
                    }
                }
            }
        }
    }

    public GsonBuilder createGsonBuilder() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(BooleanTypeAdapter.factory).registerTypeAdapterFactory(SettingTypeAdapter.FACTORY).serializeNulls();
    }

    /**
     * Returns null when no setting had a value, so callers can compare against an earlier null
     * without serializing an empty list.
     */
    public String toJson() {
        String retval = null;
        if (!settings.isEmpty()) {
            retval = createGsonBuilder().create().toJson(this);
        }
        return retval;
    }
}
