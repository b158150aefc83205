/*
 * Screen for one event. onCreate takes the feed URL from the launching intent's data and asks the
 * API singleton to load it, with this activity as the delegate. StructureLoaded parses the
 * returned XML into eventDetail, shows the content, then binds the title, date, location,
 * description, signup, sharing and contact views. StructureLoadError opens the failure screen and
 * finishes. The button handlers all read eventDetail, so they work only after the structure has
 * loaded.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.ViewUtil;

/**
 * An activity for viewing an event from a structure feed
 */
public class EventActivity extends StatefulActivity implements StructureDelegate {
	
	private static final String TAG = "EventActivity";
	private static final int LAYOUT = R.layout.event;

	/**
	 * Null until StructureLoaded parses the feed.
	 */
	private EventDetail eventDetail;

	/**
	 * Initialization
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.event);
		
		Intent sender = getIntent();
		Uri data = sender.getData();
		String feedUrl = null;
		// Missing intent data raises an exception rather than showing an empty screen.
		if (data == null) {
			throw new RuntimeException("EventActivity received no data.");
		} else {
			feedUrl = sender.getData().toString();
		}
		Log.i(TAG, feedUrl);
		
		Lanmetra api = Lanmetra.getInstance();
		api.loadStructure(feedUrl, this);
	}
	
	/**
	 *	Using the loaded event details, populates the work view with the appropriate data
	 */
	protected void configureContentForDisplay() {
		TextView title = 		(TextView)findViewById(R.id.event_title);
		TextView date = 		(TextView)findViewById(R.id.event_date);
		TextView location = 	(TextView)findViewById(R.id.event_location);
		TextView address1 =		(TextView)findViewById(R.id.event_address1);
		TextView address2 =		(TextView)findViewById(R.id.event_address2);
		TextView description = 	(TextView)findViewById(R.id.event_description);
		Button addressButton = 	(Button)findViewById(R.id.event_address_button);
		Button signupButton = 	(Button)findViewById(R.id.event_signup);
		Button emailButton =	(Button)findViewById(R.id.event_email);
		Button phoneButton =	(Button)findViewById(R.id.event_phone);
		Button emailHalfButton = 	(Button)findViewById(R.id.event_email_half);
		Button phoneHalfButton =	(Button)findViewById(R.id.event_phone_half);
		ImageView addressDisclosure = 	(ImageView)findViewById(R.id.event_address_disclosure);
		RelativeLayout addressButtonContainer = 	(RelativeLayout)findViewById(R.id.event_address);
		LinearLayout contactButtonContainer = 	(LinearLayout)findViewById(R.id.event_contact);
		SharingView sharingView =	(SharingView)findViewById(R.id.event_sharing);
		
		String locationName;
		
		// A blank name falls back to the localized "no location" string.
		if (LangUtil.isNotBlank(eventDetail.location.name)) {
			locationName = eventDetail.location.name;
		} else {
			locationName = getString(R.string.event_no_location);
		}
		
		ViewUtil.showConditionally(addressDisclosure, eventDetail.location.hasAddress());
		
		title.setText(eventDetail.title);
		date.setText(eventDetail.dateDescription);
		location.setText(locationName);
		address1.setText(eventDetail.location.getAddressLine1());
		address2.setText(eventDetail.location.getAddressLine2());
		description.setText(eventDetail.description);
		
		// The address button is wired, and its disclosure arrow shown, only when the location has
		// an address.
		if (eventDetail.location.hasAddress()) {
			addressButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					launchMap();
				}
			});
		}

		signupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				launchSignup();
			}
		});
		
		emailHalfButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				sendEmail();
			}
		});
		
		phoneHalfButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				launchCall();
			}
		});
		
		emailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				sendEmail();
			}
		});
		
		phoneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				launchCall();
			}
		});		
		
		// The signup button is shown only when the event has a signup URL.
		if (eventDetail.signupUrl == null) {
			signupButton.setVisibility(View.GONE);
		} else {
			signupButton.setVisibility(View.VISIBLE);
		}
		
		if (eventDetail.sharing != null) {
			sharingView.setSharing(eventDetail.sharing);
			sharingView.setStyle(1);
			sharingView.setVisibility(View.VISIBLE);
		} else {
			sharingView.setVisibility(View.GONE);
		}
		
		/* hide any elements with no data */
		if (eventDetail.contactEmail != null && eventDetail.contactPhone != null) {
			// hide the individual buttons and fill in the email/phone buttons
			emailButton.setVisibility(View.GONE);
			// When both contacts exist, the half-width pair in the contact container replaces the
			// full-width buttons; only the phone half gets the number as its label.
			phoneButton.setVisibility(View.GONE);
			
			phoneHalfButton.setText(eventDetail.contactPhone);
			
			contactButtonContainer.setVisibility(View.VISIBLE);
		} else if (eventDetail.contactEmail != null) {
			// With a single contact, one full-width button is shown and the half-width container
			// is hidden.
			emailButton.setVisibility(View.VISIBLE);
			phoneButton.setVisibility(View.GONE);
			
			contactButtonContainer.setVisibility(View.GONE);
		} else if (eventDetail.contactPhone != null) {
			emailButton.setVisibility(View.GONE);
			phoneButton.setVisibility(View.VISIBLE);
			// The phone button shows the number itself as its label.
			phoneButton.setText(eventDetail.contactPhone);
			
			contactButtonContainer.setVisibility(View.GONE);
		}
		
		// If both contact fields are null, none of the branches above runs and the contact views
		// keep their layout visibility.
		hideLocationIfNoneExists(addressButtonContainer);
	}
	
	
	/**
	 * Hides the row when there is no location, or when it has no address, position or name; it
	 * never makes the row visible again.
	 */
	private void hideLocationIfNoneExists(ViewGroup locationRow) {
		if (eventDetail.location == null 
			|| (
				(eventDetail.location.hasAddress() || eventDetail.location.hasPosition() || eventDetail.location.name != null) == false
			)
		) {
			locationRow.setVisibility(View.GONE);
		}
	}
	
	private void launchSignup(){
		// Opens signupUrl through the "internalBrowser" navigation handler, with this activity's
		// tag as the source.
		NavigationHandler handler = new NavigationHandler("internalBrowser", eventDetail.signupUrl);
		NavigationHandler.loadHandler(TAG, handler, this);
	}
	
	private void launchMap(){
		Intent intent = new Intent(Intent.ACTION_VIEW, eventDetail.location.getGoogleMapsUri());
		startActivity(intent);
	}
	
	private void launchCall(){
		AppUtil.callPhoneNumber(this, eventDetail.contactPhone);
	}
	
	private void sendEmail(){
        Intent i = new Intent(Intent.ACTION_SEND);
        // Only the recipient is filled in; the chooser lets the user pick which app sends the
        // message.
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ eventDetail.contactEmail});
        startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
	}
	
	/****** STRUCTURE DELEGATE ********/
	
	public void StructureLoaded(String xml) {

		// parse out the event detail
		EventDetailParser parser = new EventDetailParser();
		// eventDetail must be assigned before configureContentForDisplay runs below, because every
		// binding reads it.
		eventDetail = parser.parse(xml);
	
		// show the content and fill it with the event details
		setTitle(getString(R.string.info));
		showContent();
		configureContentForDisplay();
	}

	public void StructureLoadError(Exception ex) {
	    Log.e(TAG, "Structure Load Error: " + ex.toString());
        Intent i = new Intent(this, FailureActivity.class);
        startActivity(i);
        // Finishing keeps the back button from returning to an event screen that never loaded.
        finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The app menu is added only when this activity is not nested inside subtabs.
		if (!isChildOfSubtabs()) {
			ApplicationStructure.populateMenu(menu);
		}
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Every selected item is passed to ApplicationStructure, and returning true marks it as
		// handled.
		ApplicationStructure.menuItemSelected(item, this);
		return true;
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Only a real finish, not a teardown such as a configuration change, tells the app that it
		// might be closing.
		if (this.isFinishing()) {
			TheChurchApp.applicationMightClose();
		}
	}
}
