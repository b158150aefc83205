/*
 * Lets the user choose a Bible translation. It gives the base screen the version parser and row
 * layout. When the adapter's callback reports a translation, it records that translation's
 * language and version codes on the Bible and returns it as the result.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class BibleTranslationActivity extends  BibleMenuItemActivity<BibleVersion, BibleVersionAdapter, BibleTranslationVersionParser> {
	
	protected static String TAG = "BibleTranslationActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BibleTranslationVersionParser parser = new BibleTranslationVersionParser();
		super.onCreate(savedInstanceState, parser, R.layout.bible_translation_section);
	}


	@Override
	protected BibleVersionAdapter createBibleMenuItemAdapter(Context context,
			int rowView, List<BibleVersion> items,Bible bible) {
		
		final BibleTranslationActivity activity = this;
		BibleMenuItemAdapterClick<BibleTranslation> adapterClick = new BibleMenuItemAdapterClick<BibleTranslation> () {
			@Override
			public void onItemClick(BibleTranslation item)
			{
				activity.onItemClick(item);
			}
		};
		
		return new BibleVersionAdapter(context, rowView, items, bible,adapterClick);
	}

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {	
    }

    private void onItemClick(BibleTranslation version)
    {
    	Log.d(TAG, "Version Clicked: " + version.versionCode);
    	// Both codes are written before finishing because finishWithBibleResult serializes bible
    	// as it stands.
    	bible.language = version.languageCode;
    	bible.version = version.versionCode;
    	finishWithBibleResult();
    }
 
}
