/*
 * Hosts a two-tab Bible screen. It rebuilds the current Bible from the "bibleUrl" intent extra,
 * then builds a Books tab and a Translations tab. Each tab's feed URL is formatted from that
 * Bible's fields, and each tab carries the Bible along as an extra.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class BibleMenuActivity extends SubtabsActivity {

	private static String TAG = "BibleMenuActivity";
	private static String BIBLE_TRANSLATIONS_FORMAT = "http://api.example/bible/translations/all/%d.json";

	private static String BIBLE_BOOKS_FORMAT = "http://api.example/bible/books/%s/%s.json";

	private Bible bible;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(0, 0);
		
		hideTitleBar();
		
		// Must run before loadSubTabs, which formats both URLs from bible.language, bible.version
		// and bible.organizationId.
		loadBible();
		
		loadSubTabs();
		
		initializeTabHost();
		
		configureTabHost();

	}
	
	private void hideTitleBar() {
		getTitleBar().setVisibility(View.GONE);
	}

	private void loadBible() {
		String bibleURI = getIntent().getStringExtra("bibleUrl");
		
		bible = new Bible();
		bible.UpdateFromString(bibleURI);
	}


	private void loadSubTabs() {
		// A stored format overrides the default and must accept the same arguments: two %s for
		// language then version here, and one %d for organizationId below.
		String urlBooks = String.format(TheChurchApp.getDefaultPreferences().getString("legacyBibleBooksUrlFormat", BIBLE_BOOKS_FORMAT), bible.language, bible.version);
		String urlTranslations = String.format(TheChurchApp.getDefaultPreferences().getString("legacyBibleTranslationsUrlFormat", BIBLE_TRANSLATIONS_FORMAT), bible.organizationId);
		
		navItems = new ArrayList<NavigationItem>();
		navItems.add(createNavigationItem("Books", "bible books", urlBooks));
		navItems.add(createNavigationItem("Translations", "bible translations", urlTranslations));
	}

	private NavigationItem createNavigationItem(String name, String handlerTypeName, String feedUri) {
		NavigationItem navItem = new NavigationItem(false);
		navItem.setName(name);
		
		navItem.getDefaultHandler().resolveType(handlerTypeName);
		navItem.getDefaultHandler().setSubtabHandler(true);
		navItem.getDefaultHandler().setFeedUri(feedUri);
		// Passed under the same "bibleUrl" key these screens read their Bible from, in toString
		// form.
		navItem.getDefaultHandler().setExtra("bibleUrl", bible.toString());
		
		return navItem;
	}
}
