/*
 * Turns feed text of the form {"books":[...]} into a list of BibleBook. It returns null when the
 * trimmed text is not wrapped in braces or is not valid JSON. Otherwise it returns a list, which
 * may be empty. Entries that are not objects, or that lack any of the five keys, are logged and
 * skipped.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleBookParser implements BibleMenuItemParser<BibleBook> {

    /**
     * The identity is the same string used as the log tag.
     */
    public String getIdentity() {
        return TAG;
    }

    public List<BibleBook> parse(String source) {
        List<BibleBook> books = null;
        JSONObject booksData = parseJSONData(source);
        // String.valueOf logs "null" when the text did not parse.
        Log.d(TAG, String.valueOf(booksData));
        if (booksData != null) {
            books = parse(booksData);
        }
        return books;
    }
 
    private static final String TAG = "BibleBookParser";
    private static final String BOOKS = "books";
    private static final String DAM_ID = "dam_id";
    private static final String BOOK_ID = "book_id";
    private static final String BOOK_NAME = "book_name";
    private static final String BOOK_ORDER = "book_order";
    private static final String NUMBER_OF_CHAPTERS = "number_of_chapters";

    private JSONObject parseJSONData(String data) {
        JSONObject jObject = null;
        String cleanData = data.trim();
        // The brace check rejects top-level arrays or plain text before parsing. trim lets
        // surrounding whitespace and newlines through.
        if (cleanData.startsWith("{") && cleanData.endsWith("}")) {
            try {
                jObject = new JSONObject(cleanData);
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jObject;
    }

    private List<BibleBook> parse(JSONObject data) {
        List<BibleBook> bibleBooks = new ArrayList<BibleBook>();
        JSONArray books = getJSONBooks(data);
        // A missing "books" key leaves books null, so the loop never runs and an empty list is
        // returned rather than null.
        for (int i = 0; books != null && i < books.length(); ++i) {
            JSONObject book = getJSONBook(books, i);
            BibleBook bibleBook = getBibleBook(book);
            if (bibleBook != null) {
                bibleBooks.add(bibleBook);
            }
        }
        return bibleBooks;
    }

    private JSONArray getJSONBooks(JSONObject data) {
        JSONArray books = null;
        try {
            books = data.getJSONArray(BOOKS);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return books;
    }

    private JSONObject getJSONBook(JSONArray books, int index) {
        JSONObject book = null;
        try {
            book = books.getJSONObject(index);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return book;
    }

    private BibleBook getBibleBook(JSONObject book) {
        BibleBook bibleBook = null;
        
        if (book != null) {
            try {
                bibleBook = new BibleBook();
                // getString turns non-string values into text, so a number_of_chapters of 50
                // becomes "50". Any missing key throws.
                bibleBook.damId = book.getString(DAM_ID);
                bibleBook.bookId = book.getString(BOOK_ID);
                bibleBook.bookName = book.getString(BOOK_NAME);
                bibleBook.bookOrder = book.getString(BOOK_ORDER);
                bibleBook.numberOfChapters = book.getString(NUMBER_OF_CHAPTERS);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                // Reset to null so a partly filled book is dropped rather than added.
                bibleBook = null;
            }
        }
        
        return bibleBook;
    }
    
}
