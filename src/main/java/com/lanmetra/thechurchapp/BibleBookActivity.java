/*
 * Lists the books of the current Bible, with loading and layout done by BibleMenuItemActivity
 * using BibleBookParser and the book row layout. Tapping a book builds a separate Bible for it and
 * starts BibleChapterActivity for a result. When a chapter comes back as a Bible string, this
 * activity's bible takes it and the activity finishes with that result.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class BibleBookActivity extends BibleMenuItemActivity<BibleBook, BibleBookAdapter, BibleBookParser>  {
   
    protected static String TAG = "BibleBookActivity";
    /**
     * %s is filled with language, version and book. The legacyBibleChaptersUrlFormat preference
     * can replace it.
     */
    private static String BIBLE_CHAPTERS_FORMAT = "http://bible.media.example/bible/chapters/%s/%s/%s.json";

    @Override
    public void onCreate(Bundle instanceState) {
        BibleBookParser parser = new BibleBookParser();
        super.onCreate(instanceState, parser, R.layout.bible_book_row);
    }
    
    @Override
    protected BibleBookAdapter createBibleMenuItemAdapter(Context context, int resourceId, List<BibleBook> items, Bible bible) {
        return new BibleBookAdapter(context, resourceId, items, bible);        
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        BibleBook bibleBook = items.get(position);
        Bible bible = getBibleFromBibleBook(bibleBook); 
        loadChapterMenu(bible);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String url = data.getDataString();
            // A cancelled chapter menu leaves this list open so another book can be picked.
            bible.UpdateFromString(url);
            finishWithBibleResult();
        }
    }
    private Bible getBibleFromBibleBook(BibleBook bibleBook) {
        Log.d(TAG, "Bible Book Selected: " + bibleBook.toString());
        Bible bible = new Bible();
        // Copying through toString and UpdateFromString gives a separate Bible, so changing the
        // book here leaves this.bible unchanged if the user backs out.
        bible.UpdateFromString(this.bible.toString());
        bible.book = bibleBook.bookId;
        bible.bookDisplayName = bibleBook.bookName;
        bible.chapter = getChapterForSelectedBook(bibleBook);
        return bible;
    }
    
    private String getChapterForSelectedBook(BibleBook bibleBook) {
        // Reopening the current book keeps its chapter, and any other book starts at "1". If the
        // current book is "GEN" at chapter "5", picking GEN gives "5" and picking EXO gives "1".
        return bibleBook.bookId.equals(this.bible.book) ? this.bible.chapter : "1";
    }
    
    private void loadChapterMenu(Bible bible) {
        Intent intent = new Intent();
        intent.setClass(this, BibleChapterActivity.class);
        intent.putExtra("bibleUrl", bible.toString());
        // The chapter list URL goes in as the intent's data, and the Bible string goes in as the
        // "bibleUrl" extra.
        intent.setData(Uri.parse(String.format(TheChurchApp.getDefaultPreferences().getString("legacyBibleChaptersUrlFormat", BIBLE_CHAPTERS_FORMAT), bible.language, bible.version, bible.book)));
        startActivityForResult(intent, 1);
    }
    
}
