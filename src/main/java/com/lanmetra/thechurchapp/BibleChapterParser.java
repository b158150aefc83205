/*
 * Turns feed text of the form {"chapters":[...]} into a list of BibleChapter. It returns null when
 * the trimmed text is not brace-wrapped JSON. Otherwise it returns a list, which may be empty.
 * Entries that are not objects, or that lack chapter_id, chapter_name or default, are logged and
 * left out.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleChapterParser implements BibleMenuItemParser<BibleChapter> {

    public String getIdentity() {
        return TAG;
    }

    public List<BibleChapter> parse(String source) {
        List<BibleChapter> chapters = null;
        JSONObject chaptersData = parseJSONData(source);
        if (chaptersData != null) {
            chapters = parse(chaptersData);
        }
        return chapters;
    }
 
    private static final String TAG = "BibleChapterParser";
    private static final String CHAPTERS = "chapters";
    private static final String CHAPTER_ID = "chapter_id";
    private static final String CHAPTER_NAME = "chapter_name";
    /**
     * The feed's key is literally "default", and it is required like the other two.
     */
    private static final String CHAPTER_DEFAULT = "default";

    private JSONObject parseJSONData(String data) {
        JSONObject jObject = null;
        String cleanData = data.trim();
        // Only text that starts with "{" and ends with "}" after trimming is handed to the JSON
        // parser.
        if (cleanData.startsWith("{") && cleanData.endsWith("}")) {
            try {
                jObject = new JSONObject(cleanData);
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jObject;
    }

    private List<BibleChapter> parse(JSONObject data) {
        List<BibleChapter> bibleChapters = new ArrayList<BibleChapter>();
        JSONArray chapters = getJSONChapters(data);
        // A missing "chapters" key leaves chapters null, which gives an empty list, not null.
        for (int i = 0; chapters != null && i < chapters.length(); ++i) {
            JSONObject chapter = getJSONChapter(chapters, i);
            BibleChapter bibleChapter = getBibleChapter(chapter);
            if (bibleChapter != null) {
                bibleChapters.add(bibleChapter);
            }
        }
        return bibleChapters;
    }

    private JSONArray getJSONChapters(JSONObject data) {
        JSONArray chapters = null;
        try {
            chapters = data.getJSONArray(CHAPTERS);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return chapters;
    }

    private JSONObject getJSONChapter(JSONArray chapters, int index) {
        JSONObject chapter = null;
        try {
            chapter = chapters.getJSONObject(index);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return chapter;
    }

    private BibleChapter getBibleChapter(JSONObject chapter) {
        BibleChapter bibleChapter = null;
        
        if (chapter != null) {
            try {
                bibleChapter = new BibleChapter();
                bibleChapter.chapterId = chapter.getString(CHAPTER_ID);
                bibleChapter.chapterName = chapter.getString(CHAPTER_NAME);
                // A chapter without a "default" value throws here and is dropped entirely.
                bibleChapter.chapterDefault = chapter.getString(CHAPTER_DEFAULT);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                bibleChapter = null;
            }
        }
        
        return bibleChapter;
    }
    
}
