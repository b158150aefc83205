/*
 * Binds one chapter row: it shows the chapter name and lets setRowIndicator mark the row whose
 * chapterId equals bible.chapter.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class BibleChapterAdapter extends BibleMenuItemAdapter<BibleChapter> {
    
    public BibleChapterAdapter(Context context, int textViewResourceId, List<BibleChapter> items, Bible bible) {
        super(context, textViewResourceId, items, bible);
    }

    @Override
    protected void setupReusableView(int position, View reusableView, BibleChapter item) {
        // Logged on every bind, including when rows are reused while scrolling.
        Log.d("BibleChapterAdapter", "setupReusableView::BibleChapter: " + item.toString());
        TextView chapterName = (TextView) reusableView.findViewById(R.id.bible_chapter_name);
        ImageView isCurrent = (ImageView) reusableView.findViewById(R.id.bible_chapter_current);
        chapterName.setText(item.chapterName);
        setRowIndicator(isCurrent, item.chapterId, bible.chapter);
    }
    
}
