/*
 * A row in the settings list, holding either one setting or a list of them along with a display
 * style. commonSetup links the single setting and the list to each other and fills in a style when
 * the JSON gave none. Gson for the row uses a setting type adapter factory for its settings.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.table.TableRow;

import java.util.Arrays;
import java.util.List;

/**
 * A table row that can be (optionally) clicked to take action on a handler.
 */
public class SettingsRow extends TableRow {

    public enum RowStyle {
        NONE,
        /**
         * Only HEADER has a custom wire name, "sectionHeader"; the other styles use their constant
         * names.
         */
        @SerializedName("sectionHeader")
        HEADER,
        INFO,
        NAVIGATION,
        SWITCH,
        TEXT_INPUT
    }

    @Expose
    public RowStyle style = RowStyle.NONE;

    @Expose
    public Setting setting;

    @Expose
    public List<Setting> settings;

    @Expose
    public String sapPropertyKey;

    public SettingsRow() {

    }

    public SettingsRow(Setting setting) {
        this.setting = setting;
        commonSetup();
    }

    /**
     * A non-empty list wins: its first entry becomes the row's setting. Otherwise a lone setting
     * is wrapped in a fixed-size list, and with neither both stay as they were.
     */
    private void initSettings() {
        if (settings != null && settings.size() > 0) {
            this.setting = settings.get(0);
        } else if (setting != null) {
            this.settings = Arrays.asList(setting);
        }
    }
    private void initStyle() {
        if (style != RowStyle.NONE) {
            // prefer JSON to initialize
            return;
        }
        RowStyle derivedStyle;
        // A property key comes first, so a row with both a key and a boolean setting is shown as
        // INFO; a row with no setting at all falls through to NAVIGATION.
        if (sapPropertyKey != null) {
            derivedStyle = RowStyle.INFO;
        } else if (setting instanceof BooleanSetting) {
            derivedStyle = RowStyle.SWITCH;
        } else if (setting instanceof StringSetting) {
            derivedStyle = RowStyle.TEXT_INPUT;
        } else {
            derivedStyle = RowStyle.NAVIGATION;
        }
        style = derivedStyle;
    }



    @Override
    public GsonBuilder createBaseGsonBuilder() {
        return super.createBaseGsonBuilder().registerTypeAdapterFactory(SettingTypeAdapter.FACTORY);
    }

    /**
     * initSettings has to run first so a setting taken from the list is seen when the style is
     * chosen.
     */
    public void commonSetup() {
        initSettings();
        initStyle();
    }
}
