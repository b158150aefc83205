/*
 * Turns a JSON feed of translations into BibleTranslation records. parse(String) accepts only text
 * that, once trimmed, is one JSON object; it takes the array under that object's first key and
 * converts each element. It returns null for text that is not a parseable object, and otherwise a
 * list that may be empty. An element is kept only if every string field and the delivery array are
 * present. Otherwise it is logged and dropped, and the rest of the array is still processed.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleTranslationParser implements
		BibleMenuItemParser<BibleTranslation> {

	private static final String TAG = "BibleTranslationParser";

	public String getIdentity() {
		return TAG;
	}

	@Override
	public List<BibleTranslation> parse(String serializedData) {
		// Stays null when the text is not a JSON object; BibleMenuItemActivity shows the same
		// error for null as for an empty list.
		List<BibleTranslation> translations = null;

		JSONObject jobj = parseJSONData(serializedData);
		if (jobj != null) {
			translations = parse(jobj);
		}

		return translations;
	}

	private JSONObject parseJSONData(String serializedData) {
		// Throws on null input, since trim is called directly; text that fails the brace check or
		// the parse yields null, and the parse error is not logged.
		String jsonData = serializedData.trim();

		if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
			try {
				return new JSONObject(jsonData);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	private List<BibleTranslation> parse(JSONObject jobj) {
		List<BibleTranslation> translations = new ArrayList<BibleTranslation>();
		JSONArray jTranslations = getJSONTranslations(jobj);
		// A missing or unusable top-level array gives an empty list, not null.
		if (jTranslations == null) {
			return translations;
		}

		for (int i = 0; i < jTranslations.length(); i++) {
			JSONObject jTranslation = getJSONTranslation(jTranslations, i);
			BibleTranslation translation = getBibleTranslation(jTranslation);
			if (translation != null) {
				translations.add(translation);
			}
		}

		return translations;
	}

	private JSONArray getJSONTranslations(JSONObject jobj) {
		JSONArray jTranslation = null;
		try {
			// The key's name is never checked: whichever key the iterator yields first is used, so
			// {"data":[...]} and {"x":[...]} parse alike. An empty object gives null, and a first
			// value that is not an array is logged and gives null.
			Iterator<?> iter = jobj.keys();
			if (iter.hasNext()) {
				String key = iter.next().toString();
				jTranslation = jobj.getJSONArray(key);
			}
		} catch (JSONException e1) {
			Log.e(TAG, e1.toString());
		}
		return jTranslation;
	}

	private JSONObject getJSONTranslation(JSONArray jTranslations, int index) {
		JSONObject jTranslation = null;
		try {
			// An element that is not an object yields null, which getBibleTranslation passes
			// through, so the element is skipped.
			jTranslation = jTranslations.getJSONObject(index);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return jTranslation;
	}

	private BibleTranslation getBibleTranslation(JSONObject jTranslation) {
		BibleTranslation translation = null;

		if (jTranslation != null) {
			translation = new BibleTranslation();
			try {
				translation.damId = jTranslation.getString(DAM_ID);
				translation.fcbhId = jTranslation.getString(FCBH_ID);
				translation.volumeName = jTranslation.getString(VOLUME_NAME);
				translation.status = jTranslation.getString(STATUS);
				translation.expiration = jTranslation.getString(EXPIRATION);
				translation.languageCode = jTranslation.getString(LANGUAGE_CODE);
				translation.languageName = jTranslation.getString(LANGUAGE_NAME);
				translation.languageEnglish = jTranslation.getString(LANGUAGE_ENGLISH);
				translation.languageIso = jTranslation.getString(LANGUAGE_ISO);
				translation.languageIsoName = jTranslation.getString(LANGUAGE_ISO_NAME);
				translation.versionCode  = jTranslation.getString(VERSION_CODE);
				translation.versionName = jTranslation.getString(VERSION_NAME);
				translation.versionEnglish = jTranslation.getString(VERSION_ENGLISH);
				translation.collectionCode = jTranslation.getString(COLLECTION_CODE);
				translation.collectionName = jTranslation.getString(COLLECTION_NAME);
				translation.updatedOn = jTranslation.getString(UPDATED_ON);
				translation.rightToLeft = jTranslation.getString(RIGHT_TO_LEFT);
				translation.sku = jTranslation.getString(SKU);
				translation.media = jTranslation.getString(MEDIA);
				translation.mediaType = jTranslation.getString(MEDIA_TYPE);
				// Replaces the default list so the record holds only this element's delivery
				// values; each is stored via toString, so ["web", 2] becomes "web" and "2".
				translation.delivery = new ArrayList<String>();
				JSONArray jDeliveryArray = jTranslation.getJSONArray(DELIVERY);
				for (int i = 0; i < jDeliveryArray.length(); i++) {
					translation.delivery.add(jDeliveryArray.get(i).toString());
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				// A single missing field discards the whole record, so no half-filled translation
				// reaches the list.
				translation = null;
			}
		}

		return translation;
	}

	private static final String DAM_ID = "dam_id";
	private static final String FCBH_ID = "fcbh_id";
	private static final String VOLUME_NAME = "volume_name";
	private static final String STATUS = "status";
	private static final String EXPIRATION = "expiration";
	private static final String LANGUAGE_CODE = "language_code";
	private static final String LANGUAGE_NAME = "language_name";
	private static final String LANGUAGE_ENGLISH = "language_english";
	private static final String LANGUAGE_ISO = "language_iso";
	private static final String LANGUAGE_ISO_NAME = "language_iso_name";
	private static final String VERSION_CODE = "version_code";
	private static final String VERSION_NAME = "volume_name";
	private static final String VERSION_ENGLISH = "version_english";
	private static final String COLLECTION_CODE = "collection_code";
	private static final String COLLECTION_NAME = "collection_name";
	private static final String UPDATED_ON = "updated_on";
	private static final String RIGHT_TO_LEFT = "right_to_left";
	private static final String SKU = "sku";
	private static final String MEDIA = "media";
	private static final String MEDIA_TYPE = "media_type";
	private static final String DELIVERY = "delivery";
	
}
