/*
 * Base for list screens that pick a Bible setting. A subclass's onCreate calls the four-argument
 * onCreate with its parser and row layout, which rebuilds the Bible from the "bibleUrl" extra and
 * downloads the feed named by the intent's data URI. When the download finishes, the text is
 * parsed, and a non-empty result is shown through the adapter the subclass creates. Null, empty or
 * failed loads show an error. A subclass ends the screen with finishWithBibleResult after changing
 * bible.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.util.List;

public abstract class BibleMenuItemActivity<TItem extends BibleMenuItem, TAdapter extends BibleMenuItemAdapter<TItem>,  TParser extends BibleMenuItemParser<TItem>> extends StatefulListActivity {

	protected static String TAG = "BibleMenuItemActivity";
	
	private static int LAYOUT = R.layout.bible_menu_item;
	protected Bible bible;
	
	protected List<TItem> items;
	private TAdapter adapter;
	private TParser parser;
	private int rowLayout;
	
	public void onCreate(Bundle savedInstanceState, TParser parser, int rowLayout) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(0, 0);
		
		this.rowLayout = rowLayout;
		setContentView(LAYOUT);
		// Set before the download starts because handleMenuItemsLoaded parses with it.
		this.parser = parser;
		
		loadBibleAndMenuItems();
	}
	

	protected abstract TAdapter createBibleMenuItemAdapter(Context context,
			int rowLayout, List<TItem> items, Bible bible);

	/**
	 * Returns the Bible's string form as the result data with RESULT_OK; when the activity has a
	 * parent, the result is set on the parent instead.
	 */
	protected void finishWithBibleResult() {
		Intent intent = new Intent();
		intent.setData(Uri.parse(bible.toString()));

		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}

		finish();
	}

	private void loadBibleAndMenuItems() {
		Intent intent = getIntent();
		
		// getData must be non-null here; it names the feed to download.
		String uri = intent.getData().toString();
		String bibleUri = intent.getStringExtra("bibleUrl");

		loadBible(bibleUri);
		loadBibleMenuItems(uri);
	}

	private void loadBible(String bibleUri) {
		bible = new Bible();
		bible.UpdateFromString(bibleUri);
		
		Log.d(TAG, "Bible: " + bible.toString());
	}


	private void loadBibleMenuItems(String uri) {
		Log.d(TAG, "Loading book list: " + uri);

		final BibleMenuItemActivity<TItem, TAdapter, TParser> activity = this;
		AsyncHttpDownloader asyncHttpDownloader = new AsyncHttpDownloader(
				new AsyncHttpDownloaderCallback() {
					@Override
					public void Handle(byte[] data) {
						// Bytes are decoded with the platform default charset.
						activity.handleMenuItemsLoaded(new String(data));
					}

					@Override
					public void HandleException(Exception ex) {
						activity.showDataLoadingError();
					}
				});

		asyncHttpDownloader.execute(uri);
	}

	private void handleMenuItemsLoaded(String data) {
		items = parser.parse(data);

		if (items == null || items.size() == 0) {
			showError("Error loading data.  Please retry again in a few minutes.");
		} else {
			Log.d(TAG, Integer.toString(items.size()) + " items loaded");
			showContent();
			configureContentForDisplay();
			adapter = createBibleMenuItemAdapter(this, rowLayout, items, bible);
			this.setListAdapter(adapter);
		}
	}

	private void showDataLoadingError() {
		showError("Error loading data.  Please retry again in a few minutes.");
	}

}
