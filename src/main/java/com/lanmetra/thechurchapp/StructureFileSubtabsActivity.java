/*
 * Subtab screen that fetches its tab definitions from the feed URI in the launching intent and
 * passes itself to the Lanmetra structure loader as the delegate. On success the XML is parsed
 * into navItems, the placeholder tab is cleared and the tabs are rebuilt. On failure a failure
 * screen opens and this one closes.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;

/**
 * Controller for Subtab views generated from XMLStructure metadata.
 *
 * Any screen with subtabs below the header will be built using this controller
 */
public class StructureFileSubtabsActivity extends SubtabsActivity implements StructureDelegate {
	private static final String TAG = "StructureFileSubtabsActivity";
	private String feedUrl;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		initialize();
	}

	@Override
	protected void initialize() {
		super.initialize();
		loadActivityData();
		setTitle();
	}

	private void loadActivityData() {
		Intent sender = getIntent();
		// Without a data URI nothing is requested, navItems stays null and only the placeholder
		// tab remains.
		if(sender.getData() != null) {
			feedUrl = sender.getData().toString();
			loadData();
		}

		if(navItems == null) {
			Log.e(TAG, "There were no subtabs defined in the XML!");
		}
	}

	/**
	 * Set the title based on the containing subapp
	 */
	private void setTitle() {
		String title = MainActivity.CurrentTabName;
		setTitle(title);
	}
	
    private void loadData() {
    	Lanmetra api = Lanmetra.getInstance();
    	api.loadStructure(feedUrl, this);
    }

    
    // StructureDelegate
    
    @Override
    public void StructureLoaded(String xml) {
    	SubtabsParser parser = new SubtabsParser();
		long start = System.currentTimeMillis();
		navItems = parser.parse(xml);
		long duration = System.currentTimeMillis() - start;
		Log.i(TAG, "Parser duration=" + duration);
		
		// Clears the placeholder tab added by the superclass before configureTabHost adds the
		// parsed tabs.
		initializeTabHost();
		configureTabHost();
    }
    
	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Structure Load Error: " + e.toString());
		Intent intent = new Intent(this, FailureActivity.class);
		startActivity(intent);
		finish();
	}

}
