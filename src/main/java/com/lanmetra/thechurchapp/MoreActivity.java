/*
 * Shows a page of links and buttons described by an XML feed whose address arrives as the
 * launching intent's data. onCreate sets the layout and badge, then asks the shared API object to
 * load the structure, with this activity as the delegate. StructureLoaded parses the XML into the
 * morePage field and only then fills the views; StructureLoadError opens the failure screen and
 * finishes. Banner images, the description, and the map, give and social buttons are shown or
 * hidden according to which fields the page carries. The feed's pre and post navigation items
 * become generated buttons whose ids encode their position among the visible items.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.SlideShowImageView;

import java.net.URL;

public class MoreActivity extends StatefulActivity implements StructureDelegate  {
	/**
	 * Log tag, also passed as the first argument to every NavigationHandler.loadHandler call in
	 * this class.
	 */
	private static final String TAG = "MoreActivity";
	
	private static final int LAYOUT = R.layout.legacy_more;
	private static final int BADGE_TCA = R.drawable.badge_thechurchapp;
	private static final int BADGE_LANMETRA = R.drawable.badge_lanmetra;
	private static final int BADGE_COPYRIGHT = R.drawable.badge_copyright;
	private static final String BADGE_LINK_TCA = "http://www.thechurchapp.org/";
	private static final String BADGE_LINK_LANMETRA = "http://www.lanmetra.com/";
	private static final String BADGE_LINK_COPYRIGHT = "";
	
	private static final int PRE_BUTTON_ID_OFFSET = 1000; // this will be added to the id of each additional button so they are unique
	/**
	 * Pre ids run upward from 1000 and post ids from 1100, so the two id ranges stay apart only
	 * while at most 100 pre items are visible.
	 */
	private static final int POST_BUTTON_ID_OFFSET = 1100; // this will be added to the id of each additional button so they are unique
	
	/**
	 * Null until StructureLoaded runs, so every method that reads it, including the click
	 * listeners, relies on the structure having loaded first.
	 */
	private MorePage morePage;
	
	/**
	 * The lowercased literal is "the church app", which matches neither branch, so the default
	 * badge drawable is returned.
	 */
	private static int getBadgeResource() {
		String badgeLowercase = "The Church App".toLowerCase();
		if (badgeLowercase.equals("lanmetra"))
			return BADGE_LANMETRA;
		else if (badgeLowercase.equals("copyright"))
			return BADGE_COPYRIGHT;
		else
			return BADGE_TCA;
	}
	
	/**
	 * Uses the same branches as getBadgeResource so the link pairs with the badge shown, which
	 * holds only while both methods test the same literal.
	 */
	private static String getBadgeLink() {
		String badgeLowercase = "The Church App".toLowerCase();
		if (badgeLowercase.equals("lanmetra"))
			return BADGE_LINK_LANMETRA;
		else if (badgeLowercase.equals("copyright"))
			return BADGE_LINK_COPYRIGHT;
		else
			return BADGE_LINK_TCA;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// set content view and background
		setContentView(LAYOUT);
		setBackgroundResource(R.drawable.background_themed);
		
		// Runs before the feed is requested, so the badge is wired up before any page content
		// exists.
		configureBadge();
		
		// get feed url
		Intent i = getIntent();
		// A missing data URI crashes the activity with an unchecked exception rather than showing
		// the failure screen.
		if (i.getData() == null)
			throw new RuntimeException("MoreActivity received no data.");
		String feedUrl = i.getData().toString();
		Log.i(TAG, feedUrl);
		
		// load the structure
		Lanmetra api = Lanmetra.getInstance();
		// The outcome comes back through StructureLoaded or StructureLoadError, which this class
		// implements as the StructureDelegate.
		api.loadStructure(feedUrl, this);

	}
	
	/**
	 * Configures and sets on the badge based on app badge config value
	 */
	protected void configureBadge() {
		int badgeResource = getBadgeResource();
		
		ImageButton button = (ImageButton) findViewById(R.id.more_badge);
	    button.setImageResource(badgeResource);
	    button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				visitBadgeLink();
			}
	    });
	}
	
	/**
	 * Finds the clicked view by walking the visible pre items with the same counter that assigned
	 * their ids. For example, with item A hidden and items B and C visible, B has id 1000 and C
	 * has id 1001, so a click on the view with id 1001 opens C's handler.
	 */
	View.OnClickListener preButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int index = 0;
			for (NavigationItem b : morePage.preButtons) {
				// hidden items have no button, so they don't take an index
				if (b.hideItem())
					continue;
				//is this the button clicked?
				if (v == findViewById(index + PRE_BUTTON_ID_OFFSET)) {
					// Opens whichever handler the item itself returns from getNavigationHandler.
					NavigationHandler.loadHandler(TAG, b.getNavigationHandler(), MoreActivity.this);		
				}
				index++;
			}
		}
	};
	
	/**
	 * Mirrors preButtonListener for post items starting at id 1100, and its counting must match
	 * the second loop in configureContentForDisplay.
	 */
	View.OnClickListener postButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int index = 0;
			for (NavigationItem b : morePage.postButtons) {
				// hidden items have no button, so they don't take an index
				if (b.hideItem())
					continue;
				//is this the button clicked?
				if (v == findViewById(index + POST_BUTTON_ID_OFFSET)) {
					NavigationHandler.loadHandler(TAG, b.getNavigationHandler(), MoreActivity.this);		
				}
				index++;
			}
		}
	};
	
	/**
	 * The full and half variants differ only in the view they look up: a full button is used when
	 * only one of map or give exists, and the half buttons are used when both do.
	 */
	private void setupFullGiveButton() {
		final Button giveButton = (Button) findViewById(R.id.more_give_full);
		giveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGive();
			}
		});
		giveButton.setVisibility(View.VISIBLE);
	}
	
	private void setupFullMapButton() {
		final Button mapButton = (Button) findViewById(R.id.more_map_full);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMap();
			}
		});
		mapButton.setVisibility(View.VISIBLE);
	}
	
	private void setupHalfGiveButton() {
		final Button giveButton = (Button) findViewById(R.id.more_give_half);
		giveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGive();
			}
		});
		giveButton.setVisibility(View.VISIBLE);
	}
	
	private void setupHalfMapButton() {
		final Button mapButton = (Button) findViewById(R.id.more_map_half);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMap();
			}
		});
		mapButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only map or only give shows that button in its full form; both show the two half buttons
	 * plus their container; neither leaves every one of these views as the layout declares it.
	 */
	private void setupMapGiveButtons() {
		final LinearLayout mapGiveButtons = (LinearLayout) findViewById(R.id.more_map_give_buttons);
		if (morePage.mapUrl != null && morePage.giveUrl == null) {
			setupFullMapButton();
		}
		else if (morePage.mapUrl == null && morePage.giveUrl != null) {
			setupFullGiveButton();
		}
		else if (morePage.mapUrl != null && morePage.giveUrl != null) {
			setupHalfGiveButton();
			setupHalfMapButton();
			mapGiveButtons.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Reads morePage, so it must run after StructureLoaded has assigned it; each call appends
	 * another set of generated buttons to the pre and post containers.
	 */
	@Override
	protected void configureContentForDisplay() {
		// configure banners
		SlideShowImageView gallery = (SlideShowImageView) findViewById(R.id.more_banner);
		// getDeviceRelevantImages returns null when the feed carried no images element, hence the
		// check.
		if(morePage.getDeviceRelevantImages() != null){
			for (URL u : morePage.getDeviceRelevantImages()) {
				// Each URL is queued into the gallery's bitmap collection; the queue is cleared in
				// onDestroy.
				getImageLoader().load(gallery.getBitmapCollection(), u.toString(), true);
			}
		}
		
		// set description text. if description isn't present, hide it
		TextView description = (TextView) findViewById(R.id.more_description);
		// A blank description is set to GONE so it takes no space in the layout.
		if (LangUtil.isNotBlank(morePage.description))
			description.setText(morePage.description);
		else
			description.setVisibility(View.GONE);
		
		// setup twitter and facebook buttons, full + half versions
		final Button twitterButtonFull = (Button) findViewById(R.id.more_twitter_full);
		final Button facebookButtonFull = (Button) findViewById(R.id.more_facebook_full);
		final Button twitterButtonHalf = (Button) findViewById(R.id.more_twitter_half);
		final Button facebookButtonHalf = (Button) findViewById(R.id.more_facebook_half);
		
		twitterButtonFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				visitTwitter();
			}
		});
		
		twitterButtonHalf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				visitTwitter();
			}
		});
		
		facebookButtonFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				visitFacebook();
			}
		});
		
		facebookButtonHalf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				visitFacebook();
			}
		});
		
		final LinearLayout twitterFacebookButtons = (LinearLayout) findViewById(R.id.more_twitter_facebook_buttons);
		// pre, and post buttons container
		LinearLayout pre_buttons = (LinearLayout) findViewById(R.id.more_pre_buttons);
		LinearLayout post_buttons = (LinearLayout) findViewById(R.id.more_post_buttons);
		
		// show only the applicable buttons for the configuration
		setupMapGiveButtons();
		
		// Same four-way choice as for map and give, but each branch sets all three views
		// explicitly: one URL shows its full button, both URLs show the half-button row, and
		// neither hides everything.
		if (morePage.twitterUrl != null && morePage.facebookUrl == null) {
			twitterButtonFull.setVisibility(View.VISIBLE);
			facebookButtonFull.setVisibility(View.GONE);
			twitterFacebookButtons.setVisibility(View.GONE);
		} else if (morePage.twitterUrl == null && morePage.facebookUrl != null) {
			twitterButtonFull.setVisibility(View.GONE);
			facebookButtonFull.setVisibility(View.VISIBLE);
			twitterFacebookButtons.setVisibility(View.GONE);
		} else if (morePage.twitterUrl != null && morePage.facebookUrl != null) {
			twitterButtonFull.setVisibility(View.GONE);
			facebookButtonFull.setVisibility(View.GONE);
			twitterFacebookButtons.setVisibility(View.VISIBLE);
		} else {
			twitterButtonFull.setVisibility(View.GONE);
			facebookButtonFull.setVisibility(View.GONE);
			twitterFacebookButtons.setVisibility(View.GONE);
		}
		
		// Styling is read once here and applied to every generated button below.
		int shadowDy = getResources().getInteger(R.integer.button_shadow_dy);
		int shadowColor = getResources().getColor(R.color.button_shadow_color);
		int textColor = getResources().getColor(R.color.button_text_color);
		float textSize = ViewUtil.getDimensionInSP(this, R.dimen.button_text_size);
		
		// The 300 by 40 dip size is converted to pixels, and this single params object is shared
		// by all generated buttons. setMargins takes raw pixels, so the 13 top margin is not
		// density scaled.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.pixelsFromDIP(300), ViewUtil.pixelsFromDIP(40));
		layoutParams.setMargins(0, 13, 0, 0);
		// Counts only visible items, the same way preButtonListener does, so each button's id is
		// 1000 plus its position among the visible items.
		int index = 0;
		for (NavigationItem b : morePage.preButtons) {
			if(!b.hideItem()){
				Button button = new Button( this );
				button.setBackgroundResource(R.drawable.button_full);
				//set the button id offset by the index for reference
				button.setId(index + PRE_BUTTON_ID_OFFSET);
				button.setOnClickListener(preButtonListener);
				button.setShadowLayer(0.1f, 0, shadowDy, shadowColor);
				button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				button.setTextColor(textColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				button.setText(b.getName());
				pre_buttons.addView( button, layoutParams);
				index++;
			}
					
		}
		// Reset so post ids start at 1100 instead of continuing after the pre count.
		index = 0;
		for (NavigationItem b : morePage.postButtons) {
			if(!b.hideItem()){
				Button button = new Button( this );
				button.setBackgroundResource(R.drawable.button_full);
				//set the button id offset by the index for reference
				button.setId(index + POST_BUTTON_ID_OFFSET);
				button.setOnClickListener(postButtonListener);
				button.setShadowLayer(0.1f, 0, shadowDy, shadowColor);
				button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				button.setTextColor(textColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				button.setText(b.getName());
				post_buttons.addView( button, layoutParams);
				index++;
			}
		}
		
	}
	
	/**
	 * The map opens through a "locations" handler, while give and the two social links go through
	 * "externalBrowser"; each passes its URL from morePage.
	 */
	private void showMap(){
		NavigationHandler handler = new NavigationHandler("locations", morePage.mapUrl);
        NavigationHandler.loadHandler(TAG, handler, this);  
	}
	
	private void showGive(){
		NavigationHandler handler = new NavigationHandler("externalBrowser", morePage.giveUrl);
        NavigationHandler.loadHandler(TAG, handler, this);  
	}
	
	private void visitTwitter() {
		NavigationHandler handler = new NavigationHandler("externalBrowser", morePage.twitterUrl);
        NavigationHandler.loadHandler(TAG, handler, this);
	}
	
	private void visitFacebook() {
		NavigationHandler handler = new NavigationHandler("externalBrowser", morePage.facebookUrl);
        NavigationHandler.loadHandler(TAG, handler, this);
	}
	
	/**
	 * Visits the badge link
	 */
	private void visitBadgeLink() {
		String link = getBadgeLink();
		if (link.equals(""))
			return;
		
		NavigationHandler handler = new NavigationHandler("externalBrowser", getBadgeLink());
        NavigationHandler.loadHandler(TAG, handler, this);
	}

	/**
	 * Called with the loaded XML. A parse failure surfaces as a RuntimeException thrown by
	 * MoreParser, not through StructureLoadError.
	 */
	@Override
	public void StructureLoaded(String xml) {
		// parse for more page
		MoreParser parser = new MoreParser();
		// Assigned before showContent and configureContentForDisplay, both of which depend on it.
		morePage = parser.parse(xml);
		
		setTitle(null);
		//swap to the loaded view
		showContent();
		
		//update UI
		configureContentForDisplay();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Structure Load Error: " + e.toString());
		// Replaces this screen with FailureActivity; finish removes this activity so that going
		// back does not return to the empty page.
		Intent i = new Intent(this, FailureActivity.class);
		this.startActivity(i);
		this.finish();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Only instances not hosted inside subtabs add the application menu; inside subtabs the
		// menu holds only what the superclass adds.
		if (!isChildOfSubtabs())
			ApplicationStructure.populateMenu(menu);
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// Every selection is forwarded to ApplicationStructure, and true is returned whether or
		// not it handled the item.
		ApplicationStructure.menuItemSelected(item, this);
		
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued image loads started by configureContentForDisplay.
		getImageLoader().clearQueue();
		// isFinishing separates a real close from a destroy caused by a configuration change, and
		// only a real close notifies the application.
		if (isFinishing())
			TheChurchApp.applicationMightClose();
	}
}
