/*
 * Lists the chapters of the book held in bible, as passed in by BibleBookActivity. Loading and
 * layout come from BibleMenuItemActivity with BibleChapterParser. The title shows the book's
 * display name and is set after super.onCreate. Tapping a chapter stores its id in bible.chapter
 * and finishes with the result.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class BibleChapterActivity extends BibleMenuItemActivity<BibleChapter, BibleChapterAdapter, BibleChapterParser> {

    protected static String TAG = "BibleChapterActivity";
    
    @Override
    public void onCreate(Bundle instanceState) {
        BibleChapterParser parser = new BibleChapterParser();
        super.onCreate(instanceState, parser, R.layout.bible_chapter_row);
        getTitleBar().setTitle(bible.bookDisplayName);
    }
    
    @Override
    protected BibleChapterAdapter createBibleMenuItemAdapter(Context context, int resourceId, List<BibleChapter> items, Bible bible) {
        return new BibleChapterAdapter(context, resourceId, items, bible);        
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int index, long id) {
        super.onListItemClick(listView, view, index, id);
        BibleChapter item = items.get(index);
        Log.d(TAG, "Bible Chapter Selected: " + item.toString());
        // The id, not the display name, is stored, because rows and content URLs are matched by
        // chapter id.
        this.bible.chapter = item.chapterId;
        finishWithBibleResult();
    }
    
}
