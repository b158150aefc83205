/*
 * Turns JSON text into BibleLanguage items: parse(String) checks that the trimmed text is one JSON
 * object, builds it, then converts each element of its "languages" array. It returns null when the
 * text is not a parseable object, and otherwise a list that may be empty. An entry lacking any
 * required string field is dropped, while a missing media or delivery array only leaves that list
 * empty. Failures after the initial parse are logged under TAG rather than thrown.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleLanguageParser implements BibleMenuItemParser<BibleLanguage> {

	private static final String TAG = "BibleLanguageParser";

	public String getIdentity()
	{
		return TAG;
    }
	
	@Override
	public List<BibleLanguage> parse(String serializedData) {
		List<BibleLanguage> languages = null;
		
		JSONObject jobj = parseJSONData(serializedData);
		if (jobj != null) {
			languages = parse(jobj);
		}
		
		return languages;
	}

	private JSONObject parseJSONData(String serializedData) {
		// Input must be non-null, since trim is called on it directly; text that fails the brace
		// check or the parse yields null without logging.
		String jsonData = serializedData.trim();
		
		if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
	    	try {
				return new JSONObject(jsonData);
			} catch (JSONException e) {}
		}
		return null;
	}

	
	private List<BibleLanguage> parse(JSONObject jobj) {
		List<BibleLanguage> languages = new ArrayList<BibleLanguage>();
		JSONArray jLanguages = getJSONLanguages(jobj);
		
		// The null test in the condition turns a missing "languages" array into an empty list.
		for (int i = 0; jLanguages != null && i < jLanguages.length(); i++) {
			JSONObject jLanguage = getJSONLanguage(jLanguages, i);
			BibleLanguage language = getBibleLanguage(jLanguage);
		    if (language != null) {
		    	languages.add(language);
		    }
		}
		
		return languages;
	}


	private JSONArray getJSONLanguages(JSONObject jobj) {
		JSONArray jLanguage = null;
		try {
			jLanguage = jobj.getJSONArray(LANGUAGES);
		} catch (JSONException e1) {
			Log.e(TAG, e1.toString());
		}
		return jLanguage;
	}

	private JSONObject getJSONLanguage(JSONArray jLanguages, int index) {
		JSONObject jLanguage = null;
		try {
			jLanguage = jLanguages.getJSONObject(index);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return jLanguage;
	}

	private BibleLanguage getBibleLanguage(JSONObject jLanguage) {
		BibleLanguage language = null;
		
		// An array element that is not an object arrives here as null and is skipped.
		if (jLanguage != null) {
			language = new BibleLanguage();
			try {
				language.languageName = jLanguage.getString(LANGUAGE_NAME);
				language.englishName = jLanguage.getString(ENGLISH_NAME);
				language.languageCode = jLanguage.getString(LANGUAGE_CODE);
				language.languageIso = jLanguage.getString(LANGUAGE_ISO);
				language.languageIsoName = jLanguage.getString(LANGUAGE_ISO_NAME);
				
				language.media = getList(jLanguage, MEDIA);
				language.delivery = getList(jLanguage, DELIVERY);
				
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				// A missing name or code field discards the whole language instead of keeping a
				// partial one.
				language = null;
            }
		}
		
		return language;
	}



	private List<String> getList(JSONObject jLanguage, String section) {
		// A missing or non-array section gives an empty list; each element is stored via toString,
		// so 3 becomes "3".
		List<String> items = new ArrayList<String>();
		try {
			JSONArray jArray = jLanguage.getJSONArray(section);
			for (int i = 0; i < jArray.length(); i++) {
				items.add(jArray.get(i).toString());
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		return items;
	}

	private static final String LANGUAGES = "languages";
	private static final String LANGUAGE_NAME = "language_name";
	private static final String ENGLISH_NAME = "english_name";
	private static final String LANGUAGE_CODE = "language_code";
	private static final String LANGUAGE_ISO = "language_iso";
	
	private static final String LANGUAGE_ISO_NAME = "language_iso_name";
	private static final String MEDIA = "media";
	private static final String DELIVERY = "delivery";

}
