/*
 * Turns a JSON string holding a "translations" object into one BibleVersion per language, each
 * pairing the language with its translations. BibleLanguageParser reads the languages from the
 * whole "translations" object. For each language, the array under "versions" keyed by its language
 * code is rewrapped and handed to BibleTranslationParser. Input that is not a JSON object gives
 * null, while a missing "translations" or "versions" object gives an empty list.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleTranslationVersionParser implements BibleMenuItemParser<BibleVersion> {

    private static final String TAG = "BibleTranslationVersionParser";
    private static final String TRANSLATIONS = "translations";
    private static final String VERSIONS = "versions";
    private static final String LANGUAGES = "languages";

    //*****************************************
    // Member Variables
    //*****************************************
    private BibleLanguageParser languageParser;
    private BibleTranslationParser translationParser;


    //*****************************************
    // BibleTranslationVersionParser
    //*****************************************
    public BibleTranslationVersionParser() {
        // Both helper parsers are built once here and reused on every parse call.
        languageParser = new BibleLanguageParser();
        translationParser = new BibleTranslationParser();
    }


    public String getIdentity() {
        return TAG;
    }


    @Override
    public List<BibleVersion> parse(String objects) {
        // Stays null when the input is not a JSON object, so callers must tell null (bad input)
        // apart from an empty list (valid JSON without the expected keys).
        List<BibleVersion> versions = null;

        JSONObject bibleJSONVersions = parseJSONData(objects);
        if (bibleJSONVersions != null) {
            versions = parse(bibleJSONVersions);
        }

        return versions;
    }


    private JSONObject parseJSONData(String stringData) {
        JSONObject object = null;

        // Trim any Whitespace
        stringData = stringData.trim();
        // Only text wrapped in braces is parsed, so a bare JSON array gives null without throwing;
        // a parse failure inside braces is swallowed and also gives null.
        if (stringData.startsWith("{") && stringData.endsWith("}")) {
            try {
                object = new JSONObject(stringData);
            } catch (JSONException e) {
            }
        }

        return object;
    }

    private List<BibleVersion> parse(JSONObject objects) {
        List<BibleVersion> versions = new ArrayList<BibleVersion>();

        // Get the Translations Object
        JSONObject translations = getJSONObject(objects, TRANSLATIONS);
        if (translations == null) {
            return versions;
        }

        // Get the Versions Object
        JSONObject jsonVersions = getJSONObject(translations, VERSIONS);
        if (jsonVersions == null) {
            return versions;
        }

        // Parse the Languages
        List<BibleLanguage> languages = languageParser.parse(translations.toString());

        // Iterate throught the languages and find their matching versions
        for (int languageIndex = 0; languageIndex < languages.size(); languageIndex++) {
            // Get the current language
            BibleLanguage language = languages.get(languageIndex);
            // Get the Language Array from the Version BibleJSONArray
            JSONArray jsonVersionTranslations = getJSONArray(jsonVersions, language.languageCode);
            // Create a BibleJSONObject with the Language Key and the Translations for the JSONArray
            JSONObject jsonObject = createFromJSONArray(language.languageCode, jsonVersionTranslations);
            // Parse the Translations for this Language from the jsonObject
            List<BibleTranslation> translations1 = translationParser.parse(jsonObject.toString());

            // Create the Version with the Language and Translations
            BibleVersion version = new BibleVersion();
            version.language = language;
            version.translations = translations1;
            // Add Version to List
            versions.add(version);
            Log.d(TAG, "Bible Version: " + version.toString());
        }

        return versions;
    }

    private JSONObject createFromJSONArray(String key, JSONArray jsonArray) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            // When the language has no entry under versions, jsonArray is null and org.json's put
            // leaves the object empty, so the translation parser receives {}.
            object.put(key, jsonArray);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            object = null;
        }

        return object;
    }

    private JSONArray getJSONArray(JSONObject versionsObject, String key) {
        JSONArray array = null;
        try {
            // getJSONArray throws when the key is absent or its value is not an array; the error
            // is logged and null is returned instead.
            array = versionsObject.getJSONArray(key);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return array;
    }

    private JSONObject getJSONObject(JSONObject object, String key) {
        JSONObject subObject = null;

        try {
            subObject = object.getJSONObject(key);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return subObject;
    }


}
