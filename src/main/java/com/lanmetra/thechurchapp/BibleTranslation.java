/*
 * Holds one Bible translation as read from a JSON feed, with every field kept as text, including
 * rightToLeft, plus a list of delivery values. copy() makes an independent record, and toString()
 * makes a multi-line dump for logging.
 */
package com.lanmetra.thechurchapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BibleTranslation implements BibleMenuItem {


	public String damId;
	public String fcbhId;
	public String volumeName;
	public String status;
	public String expiration;
	public String languageCode;
	public String languageName;
	public String languageEnglish;
	public String languageIso;
	public String languageIsoName;
	public String versionCode;
	public String versionName;
	public String versionEnglish;
	public String collectionCode;
	public String collectionName;
	public String updatedOn;
	public String rightToLeft;
	public String sku;
	public String media;
	public String mediaType;
	public List<String> delivery = new ArrayList<String>();
	
	/**
	 * Strings are shared as immutable values, while delivery gets a new list, so adding to or
	 * removing from the copy's list leaves the original unchanged. delivery must not be null here,
	 * since the ArrayList constructor reads it.
	 */
	public BibleTranslation copy()
	{
		BibleTranslation version = new BibleTranslation();
		version.damId = this.damId;
		version.fcbhId = this.fcbhId;
		version.volumeName = this.volumeName;
		version.status = this.status;
		version.expiration = this.expiration;
		version.languageCode = this.languageCode;
		version.languageName = this.languageName;
		version.languageEnglish = this.languageEnglish;
		version.languageIso = this.languageIso;
		version.languageIsoName = this.languageIsoName;
		version.versionCode = this.versionCode;
		version.versionName = this.versionName;
		version.versionEnglish = this.versionEnglish;
		version.collectionCode = this.collectionCode;
		version.collectionName = this.collectionName;
		version.updatedOn = this.updatedOn;
		version.rightToLeft = this.rightToLeft;
		version.sku = this.sku;
		version.media = this.media;
		version.mediaType = this.mediaType;
		
		version.delivery = new ArrayList<String>(this.delivery);
		// The new list already has the source's size, which Collections.copy requires; it
		// overwrites each slot with the same element.
		Collections.copy(version.delivery, this.delivery);
		
		return version;
	}
	
	@Override
	public String toString() {
		// Writes one "this.name :value" line per field, with null fields printed as "null", and
		// ends with the delivery list in List.toString form.
		return 
		"this.damId :" + damId + "\n" +
		"this.fcbhId :" + fcbhId + "\n" +
		"this.volumeName :" + volumeName + "\n" +
		"this.status :" + status + "\n" +
		"this.expiration :" + expiration + "\n" +
		"this.languageCode :" + languageCode + "\n" +
		"this.languageName :" + languageName + "\n" +
		"this.languageEnglish :" + languageEnglish + "\n" +
		"this.languageIso :" + languageIso + "\n" +
		"this.languageIsoName :" + languageIsoName + "\n" +
		"this.versionCode :" + versionCode + "\n" +
		"this.versionName :" + versionName + "\n" +
		"this.versionEnglish :" + versionEnglish + "\n" +
		"this.collectionCode :" + collectionCode + "\n" +
		"this.collectionName :" + collectionName + "\n" +
		"this.updatedOn :" + updatedOn + "\n" +
		"this.rightToLeft :" + rightToLeft + "\n" +
		"this.sku :" + sku + "\n" +
		"this.media :" + media + "\n" +
		"this.mediaType :" + mediaType + "\n" +
		"this.delivery.toString() :" + this.delivery.toString() + "" +
		"\n";
	}
}
