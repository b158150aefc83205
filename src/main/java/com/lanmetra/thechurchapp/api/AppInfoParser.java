package com.lanmetra.thechurchapp.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link AppInfo} downloaded from the API.
 */
public class AppInfoParser {
    /**
     * Only title and structureUrl are filled in below; appKey and launchLink stay null.
     */
    private static final String TAG = "AudioParser";

    /**
     * Parse a JSON formatted {@link AppInfo} instance.
     *
     * @param appInfoJson JSON formatted {@link AppInfo} instance.
     * @return {@link AppInfo} instance, or null if parsing failed.
     */
    public AppInfo parse(String appInfoJson) {
        AppInfo result = null;

        try {
            JSONObject appInfoJsonObject = new JSONObject(appInfoJson);
            // A missing constants object, title or structure_url fails the whole parse and returns
            // null, even though callers may need only structureUrl.
            JSONObject constantsJsonObject = appInfoJsonObject.getJSONObject("constants");

            result = new AppInfo();
            result.title = constantsJsonObject.getString("title");
            result.structureUrl = constantsJsonObject.getString("structure_url");
        }
        catch (JSONException e) {
            Log.e(TAG, "ERROR: parsing App Info: " + e.toString());
            result = null;
        }

        return result;
    }
}
