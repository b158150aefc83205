/*
 * Binds one book row: it shows the book name and lets setRowIndicator mark the row whose bookId
 * equals the Bible's current book.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class BibleBookAdapter extends BibleMenuItemAdapter<BibleBook> {
    
    public BibleBookAdapter(Context context, int textViewResourceId, List<BibleBook> items, Bible bible) {
        super(context, textViewResourceId, items, bible);
    }

    @Override
    protected void setupReusableView(int position, View reusableView, BibleBook item) {
        TextView bookName = (TextView) reusableView.findViewById(R.id.bible_book_name);
        ImageView isCurrent = (ImageView) reusableView.findViewById(R.id.bible_book_current);
        bookName.setText(item.bookName);
        // Ids are compared, not names, so only the row whose book_id matches bible.book is marked.
        setRowIndicator(isCurrent, item.bookId, bible.book);
    }
    
}
