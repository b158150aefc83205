package com.lanmetra.thechurchapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.security.SHA1;
import com.lanmetra.widgets.BetterImageView;

/**
 * Screen that loads an authentication structure from the Intent's data URI and lets the user sign
 * in against the auth service it names. On acceptance it opens the structure's own handler with
 * the same credentials appended.
 */
public class AuthenticationActivity extends StatefulActivity implements StructureDelegate {

	private static final String TAG = "AuthenticationActivity";

	private static final int LAYOUT = R.layout.authentication;

	private static final int BANNER = R.id.banner;
	private static final int BUTTON = R.id.sign_in_button;
	private static final int REMEMBER_ME = R.id.remember_me_checkbox;
	private static final int USERNAME = R.id.username;
	private static final int PASSWORD = R.id.password;
	private static final int SPINNER = R.id.spinner;

	private static final int TITLE_TEXT = R.string.authentication_title;
	private static final int AUTHENTICATION_FAILED_TEXT = R.string.authentication_failed;
	private static final int OK_TEXT = R.string.ok;
	private static final int IGNORE_TEXT = R.string.ignore;
	private static final int FIX_TEXT = R.string.fix;

	private static final double CORNER_RADIUS = 8;


	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The layout must be set before any setup step, since every later findViewById depends on
		// it.
		setContentView(LAYOUT);

		// get the structure file from the URI
		String url = getStructureFileURL();
		// setup the screen
		setTitleBarTitle();
		// load the structure file from wherever it is
		loadStructureFileFromURL(url);
		
	}

	/**
	 * Called by the API once the structure at the Intent URI has loaded. A null parse result, from
	 * malformed XML or a missing required element, shows the generic error instead of the sign-in
	 * form.
	 */
	@Override
	public void StructureLoaded(String structure) {
		
		AuthenticationParser parser = new AuthenticationParser();
		Authentication authentication = parser.parse(structure);

		if (authentication == null) {
			showError();
		} else {
			setupWithAuthentication(authentication);
		}

	}

	@Override
	public void StructureLoadError(Exception error) {
		
		Log.e(TAG, "Structure Load Error: " + error.toString());
		showError();
		
	}
	
	// -------------------------------------------------------------------------
	// Setup
	// -------------------------------------------------------------------------


	/**
	 * Get the URI from the Intent.
	 * @return The URI of the file we should load.
	 */
	private String getStructureFileURL() {

		Intent intent = getIntent();
		// The Intent must carry a data URI; its string form goes to the structure loader
		// unchanged.
		return intent.getData().toString();

	}

	/**
	 * Set the title bar title to be the generic title text.  This is because
	 * this activity can load a lot of different things, so setting the title
	 * to something specific would be wrong.
	 */
	private void setTitleBarTitle() {

		String title = getString(TITLE_TEXT);
		getTitleBar().setTitle(title);

	}



	/**
	 * Load the structure file from the given URL
	 * @param url
	 */
	private void loadStructureFileFromURL(String url) {

		Lanmetra api = Lanmetra.getInstance();
		// This activity is its own delegate, so the result arrives in StructureLoaded or
		// StructureLoadError.
		api.loadStructure(url, this);

	}



	/**
	 * Show an error to the user.
	 */
	private void showError() {

		String text = getString(R.string.error_handler_content);
		this.showError(text);

	}


	/**
	 * Setup the screen with the given Authentication record.
	 * @param authentication
	 */
	private void setupWithAuthentication(Authentication authentication) {

		// Show the content.
		showContent();	
		setupBannerImage(authentication);
		setupSignInButton(authentication);		
		setupRememberMeCheckBox();

	}



	/**
	 * Setup the banner image and behavior.
	 * @param authentication
	 */
	private void setupBannerImage(Authentication authentication) {

		// If there is a banner image.
		if (authentication.hasBannerImage()) {

			// Load the banner image and show it.
			BetterImageView image = (BetterImageView)findViewById(BANNER);
			image.setVisibility(View.VISIBLE);
			image.setCornerRadius(CORNER_RADIUS);
			image.setOnClickListener(getBannerImageOnClickListener(authentication));
			getImageLoader().load(image, authentication.getBannerImageURL(), true);

		}

	}



	/**
	 * Get the banner image onclick listener.  When clicked, this will load 
	 * the defined handler.
	 * @param authentication
	 * @return
	 */
	private View.OnClickListener getBannerImageOnClickListener(final Authentication authentication) {

		final NavigationHandler handler = authentication.getBannerNavigationHandler();
		final AuthenticationActivity activity = this;
		
		return new View.OnClickListener() {  
			public void onClick(View view) {
				
				// can the handler be invoked.
				if ((handler != null) && 
						(!handler.getFeedSource().equals("")) &&
						(handler.getType() != HandlerType.Undefined)) {
					// Reached only when the banner handler exists, has a non-empty feed source and
					// a defined type; otherwise the click does nothing.
					NavigationHandler.loadHandler(TAG,  handler, activity);
				}
				
			}
		};

		
	}



	/**
	 * Invoke the authentication handler.  This will be called when the sign in attempt
	 * was successful and we want to finally call the handler. credential : {user and password
	 * are sent in the handler url}.
	 * @param authentication
	 */
	private void invokeAuthenticationHandler(Authentication authentication) {

		// get the values needed from the authentication
		String handlerType = authentication.getHandlerType();
		String handlerURL = authentication.getHandlerURL();

		// get the values needed from the text boxes on the screen and add them
		// to the handler url.
		String username = getUsernameText();
		// Username and password are read again from the text boxes here, not kept from the sign-in
		// click, and the handler URL gets the same SHA-1 form the auth service saw.
		String hashedPassword = getHashedPasswordText();
		handlerURL = getUrlWithUsernameAndPasswordParameters(handlerURL, username, hashedPassword);

		// load the handler
		NavigationHandler handler = new NavigationHandler(handlerType, handlerURL);
		NavigationHandler.loadHandler(TAG, handler, this);
		
	}



	// -------------------------------------------------------------------------
	// Dialogs
	// -------------------------------------------------------------------------


	/**
	 * A basic dialog interface listener for things like
	 * clicking ok when alerted to having the wrong credentials.
	 * @return
	 */
	private DialogInterface.OnClickListener getCancelDialogInterfaceOnClickListener() {

		return new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		};

	}


	/**
	 * This is a dialog listener that presents a web page.
	 * @param url The url of the web page to present.
	 * @return an on click listener for buttons.
	 */
	private DialogInterface.OnClickListener getFixDialogInterfaceOnClickListener (final String url) {

		final AuthenticationActivity activity = this; 
		
		return new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// Fix opens the link from the rejection result in the external browser.
				NavigationHandler handler = new NavigationHandler("externalBrowser", url);
				NavigationHandler.loadHandler(TAG, handler, activity);
			}
		};

	}


	/**
	 * This is a more advanced dialog that offers two choices.  One to 
	 * Fix the issue via a webpage and one to continue on.
	 * @param message
	 * @param url
	 */
	private void displayRejectedWithActionDialog(String message, String url) {

		String ignoreMessage = this.getString(IGNORE_TEXT);
		String fixMessage = this.getString(FIX_TEXT);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick Ignore or Fix. Ignore is the positive button and
		// only closes the dialog.
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(ignoreMessage, getCancelDialogInterfaceOnClickListener())
		.setNegativeButton(fixMessage, getFixDialogInterfaceOnClickListener(url));
		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * Show a simple dialog that just states the message and
	 * that the user clicked OK.
	 * @param message
	 */
	private void displayRejectedDialog(String message) {

		String okMessage = this.getString(OK_TEXT);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the single OK button is the only way out.
		builder.setMessage(message)
		.setCancelable(false)
		.setNeutralButton(okMessage, getCancelDialogInterfaceOnClickListener());
		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * Respond based on what authentication service came back with.
	 * @param xml
	 * @param authentication
	 */
	private void actOnAuthenticationServiceResult(String xml, Authentication authentication) {

		// parse the authentication result.
		AuthenticationResultParser parser = new AuthenticationResultParser();
		AuthenticationResult result = parser.parse(xml);

		// respond to the authentication result.
		switch (result.getResultCode()){
		case ACCEPTED:
			invokeAuthenticationHandler(authentication);
			break;
		// A plain rejected element ends here; a link element in the response turns it into
		// REJECTED_WITH_ACTION instead.
		case REJECTED:
			String noMatchMessage = this.getString(AUTHENTICATION_FAILED_TEXT);
			displayRejectedDialog(noMatchMessage);
			break;
		case REJECTED_WITH_ACTION:
			// The server's rejection text is shown on a second line below the standard failure
			// message.
			String rejectedMessage = this.getString(AUTHENTICATION_FAILED_TEXT) +
			"\n" + result.getMessage();
			displayRejectedWithActionDialog(rejectedMessage, result.getLink());
			break;
		}

	}


	/**
	 * Attempt a sign on with the given URL and Authentication record.
	 * @param url
	 * @param authentication
	 */
	private void attemptSignIn(String url, final Authentication authentication) {

		final AuthenticationActivity activity = this;

		// display spinner
		setProgressBarVisibility(View.VISIBLE);
		// save the credentials, if requested
		saveUsernameAndPasswordIfRememberMeIsSelected();
		// attempt to load the structure and process the response
		Lanmetra api = Lanmetra.getInstance();
		// The spinner is shown and credentials are saved before this request, so saving happens
		// whatever the service replies. The reply is handled as a structure load; both outcomes
		// hide the spinner, and a load error is only logged.
		api.loadStructure(url, new StructureDelegate(){
			@Override
			public void StructureLoaded(String xml) {
				activity.setProgressBarVisibility(View.GONE);
				actOnAuthenticationServiceResult(xml, authentication);
			}

			@Override
			public void StructureLoadError(Exception error) {
				activity.setProgressBarVisibility(View.GONE);
				Log.d(TAG, "ERROR: " + error.toString());
			}
		});
	}

	// -------------------------------------------------------------------------
	// Utilities
	// -------------------------------------------------------------------------


	/**
	 * Get the text from the given text view.
	 * @param id
	 * @return
	 */
	private String getTextViewText(int id) {

		TextView view = (TextView)findViewById(id);
		return view.getText().toString();

	}


	/**
	 * Get the text from the username text box.
	 * @return
	 */
	private String getUsernameText() {

		return getTextViewText(USERNAME);

	}


	/**
	 * Get the hashed value of the text from the password text box.
	 * @return
	 */
	private String getHashedPasswordText() {

		String passwordText = getTextViewText(PASSWORD);
		// Only this hash, never the typed text, is put into the sign-in and handler URLs.
		return SHA1.createHashFromText(passwordText);

	}





	/**
	 * This method adds the username and password entered to the url as Parameters and returns that string.
	 * @param url
	 * @param username
	 * @param hashedPassword
	 * @return URL string with Parameters.
	 */
	private String getUrlWithUsernameAndPasswordParameters(String url, String username, String hashedPassword){
		// appendQueryParameter encodes each value and keeps any query already present. For example
		// auth?x=1 becomes auth?x=1&username=jo&hashedPassword= followed by the hash.
		Uri uri = Uri.parse(url);
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.appendQueryParameter("username",username);
		uriBuilder.appendQueryParameter("hashedPassword",hashedPassword);


		uri = uriBuilder.build();
		return uri.toString();
	}

	// -------------------------------------------------------------------------
	// Button Page
	// -------------------------------------------------------------------------


	/**
	 * Get the signin button onclick listener.  When this is pressed,
	 * we will attempt to sign in.
	 * @param authentication
	 * @return
	 */
	private View.OnClickListener getSignInButtonOnClickListener(final Authentication authentication) {

		// The base URL is read once, when the button is set up; each click adds the current
		// username and hash to it.
		final String baseUrl = authentication.getAuthServiceURL();
		final AuthenticationActivity activity = this;
		
		return new View.OnClickListener() {  
			public void onClick(View view) {
				
				String username = activity.getUsernameText();
				String hashedPassword = activity.getHashedPasswordText();
				String url = activity.getUrlWithUsernameAndPasswordParameters(baseUrl, username, hashedPassword);
				activity.attemptSignIn(url, authentication);
			}
		};
		
		
	}


	/**
	 * Setup the sign in button
	 * @param authentication The handler to use to send the sign in parameters
	 */
	private void setupSignInButton(Authentication authentication) {

		Button signInButton = (Button)findViewById(BUTTON);
		View.OnClickListener listener = getSignInButtonOnClickListener(authentication);
		signInButton.setOnClickListener(listener);

	}
	
	/**
	 * Set the progress bar visibility to the given flag
	 * @param flag
	 */
	private void setProgressBarVisibility(int flag) {

		ProgressBar spinner = (ProgressBar)findViewById(SPINNER);
		spinner.setVisibility(flag);
		
	}

	// -------------------------------------------------------------------------
	// Remember Me
	// -------------------------------------------------------------------------

	/**
	 * Save the given user name and password to the shared preferences
	 */
	private void saveUsernamePasswordToSharedPreferences(String username, String password) {

		SharedPreferences prefs = TheChurchApp.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Saving also sets authRemember, so stored credentials always come with the flag on.
		editor.putBoolean("authRemember", true);
		editor.putString("authUsername", username);
		editor.putString("authPassword", password);
		editor.commit();

	}


	/**
	 * Remove the username and password from the shared preferences.
	 */
	private void removeUsernamePasswordFromSharedPreferences() {

		SharedPreferences prefs = TheChurchApp.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Unchecking clears all three stored values and also empties both boxes on screen.
		editor.remove("authRemember");
		editor.remove("authUsername");
		editor.remove("authPassword");
		editor.commit();
		setTextBoxText(USERNAME, "");
		setTextBoxText(PASSWORD, "");
		
	}
	
	
	/**
	 * Set the rember flag to true in the shared preferences
	 */
	private void setRememberFlagInPreferences() {

		SharedPreferences prefs = TheChurchApp.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Checking only sets the flag; the username and password are written on the next sign-in
		// attempt.
		editor.putBoolean("authRemember", true);
		editor.commit();
		
	}


	/**
	 * Set the text in the given textbox to be the given text.
	 * @param id
	 * @param text
	 */
	private void setTextBoxText(int id, String text) {

		TextView textView = (TextView)findViewById(id);
		textView.setText(text);

	}
	
	
	/**
	 * Get the remember me onclick listener.
	 * @return
	 */
	private View.OnClickListener getRememberMeOnClickListener() {

		final AuthenticationActivity activity = this;

		return new View.OnClickListener()
		{
			public void onClick(View view)
			{
				CheckBox checkBox = (CheckBox)view;
				boolean rememberUser = checkBox.isChecked();
				if (rememberUser){
					activity.setRememberFlagInPreferences();
				} else {
					activity.removeUsernamePasswordFromSharedPreferences();
				}
			}
		};

	}
	
	/**
	 * Save the username and password to the shared preferences if the 
	 * remembe me setting is true.  Good to call when submitting credentials.
	 */
	private void saveUsernameAndPasswordIfRememberMeIsSelected() {
		
		// are we remembering the username and password
		SharedPreferences sharedPreferences = TheChurchApp.getSharedPreferences();
		// Reads the stored flag, not the checkbox; the two agree because each checkbox click
		// writes the flag at once.
		boolean check = sharedPreferences.getBoolean("authRemember", false);
		// save the values if we must
		if (check) {
			String username = this.getTextViewText(USERNAME);
			String password = this.getTextViewText(PASSWORD);
			saveUsernamePasswordToSharedPreferences(username, password);
		}
		
		
	}


/**
 * Setup the remember me checkbox with whatever was saved in shared
 * preferences.
 */
private void setupRememberMeCheckBox() {
	
	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
	// With nothing saved, the box starts unchecked and both text boxes start empty.
	boolean check = prefs.getBoolean("authRemember", false);
		
	CheckBox checkBox = (CheckBox)findViewById(REMEMBER_ME);
	checkBox.setChecked(check);
	checkBox.setOnClickListener(getRememberMeOnClickListener());

	setTextBoxText(USERNAME, prefs.getString("authUsername", ""));
	setTextBoxText(PASSWORD, prefs.getString("authPassword", ""));

}


}
