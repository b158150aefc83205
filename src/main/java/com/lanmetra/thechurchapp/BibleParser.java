/*
 * Builds a Bible from an XML document whose root is "data", using android.sax listeners that each
 * set one field when their child element's text ends. Every child except audiodisplayurl is
 * required. The parse runs synchronously inside parse, so the returned Bible is complete. Any
 * failure, including a missing required child, comes out as a RuntimeException wrapping the cause.
 */
package com.lanmetra.thechurchapp;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

public class BibleParser {

	private static final String TAG = "BibleParser";
	
    public String getIdentity()
    {
        return TAG;
    }

	
	public Bible parse(String bibleContent)
	{
		// Final so the anonymous listeners can write into it.
		final Bible bible = new Bible();
		
	    RootElement root = new RootElement(DATA);
        root.requireChild(ORGANIZATION_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
                bible.organizationId = ParseUtil.requiredInteger(TAG, val);
            }
        });

        root.requireChild(ORGANIZATION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
                bible.organization = ParseUtil.requiredString(TAG, val);
            }
        });
        
        // Captured so the listener can call the private helper setInitialBookAndChapter.
        final BibleParser parser = this;
        root.requireChild(CHAPTER_TO_LOAD).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
            	parser.setInitialBookAndChapter(bible, ParseUtil.requiredString(TAG, val));
            }
        });

        // getChild, unlike requireChild, lets the document omit this element, leaving
        // audioDisplayUrl unset.
        root.getChild(AUDIO_DISPLAY_URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
            	bible.audioDisplayUrl = ParseUtil.requiredString(TAG, val);
            }
        });

        root.requireChild(LANGUAGE_TO_LOAD).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
            	bible.language = ParseUtil.requiredString(TAG, val);
            }
        });

        root.requireChild(VERSION_TO_LOAD).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String val) {
            	bible.version = ParseUtil.requiredString(TAG, val);
            }
        });

        try {
        	Xml.parse(bibleContent, root.getContentHandler());
        	Log.i(TAG, "Parsed");
        	return bible;
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
	}
	
	private void setInitialBookAndChapter(Bible bible,
			String chapterToLoad) {
		// The value is split on "/" and must give at least seven parts. "/a/b/c/d/John/3" splits
		// into seven, counting the leading empty string, giving book "John" and chapter "3".
		// Shorter values fall back to Mark chapter 1.
		String[] parts = chapterToLoad.split("\\/");
		if (parts == null || parts.length == 0 || parts.length < 7)
		{
			bible.book = "Mark";
			bible.chapter = "1";
		}
		else
		{
			bible.book = parts[5];
			bible.chapter = parts[6];
		}
	}

	static final private String DATA = "data";
	static final private String ORGANIZATION_ID = "organizationid";
	static final private String ORGANIZATION = "organization";
	static final private String CHAPTER_TO_LOAD = "chaptertoload";
	static final private String AUDIO_DISPLAY_URL = "audiodisplayurl";
	static final private String LANGUAGE_TO_LOAD = "languagetoload";
	static final private String VERSION_TO_LOAD = "versiontoload";
	
}
