/*
 * Screen that lets the user edit a message and post it to their Facebook feed. On creation it asks
 * the Graph API for the user's profile so it can greet them by name, fills the edit box from the
 * intent's "post" extra, and wires up the close, logout and post controls. Each request goes
 * through the shared FacebookSession, and each reply comes back through a FacebookRequestListener
 * on the handler made in onCreate, so the parse-and-update methods run on the UI thread. A
 * successful post swaps the edit box for a success message and closes the screen three seconds
 * later; a failed one shows a toast and keeps the text so the user can try again.
 */
package com.lanmetra.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lanmetra.thechurchapp.ligonier.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostActivity extends Activity {

	private static final String TAG = "FacebookPostActivity";
	
	/**
	 * Graph paths: the current user's profile, and that user's feed, where a POST with a message
	 * publishes it.
	 */
	private static final String FACEBOOK_USER = "me";
	private static final String FACEBOOK_FEED = "me/feed";
	
	private static final int LAYOUT = R.layout.facebook_post;
	private static final int TITLE = R.id.title;
	private static final int SPINNER = R.id.posting_spinner;
	private static final int POST_BUTTON = R.id.post_button;
	private static final int CLOSE_BUTTON = R.id.close;
	private static final int LOGOUT = R.id.logout;
	private static final int TEXT = R.id.text;
	private static final int EDIT_TEXT_CONTAINER = R.id.edit_text_container;
	private static final int SUCCESS_TEXT_CONTAINER = R.id.success_text_container;
	/**
	 * String resource shown as a long toast when posting fails.
	 */
	private static final int FACEBOOK_ERROR = R.string.facebook_failed_instructions;
	
	/**
	 * Text from the launching intent, used only to prefill the edit box; what gets posted is read
	 * back from the box when the button is clicked.
	 */
	private String postText;

	/**
	 * Created in onCreate on the UI thread; request replies and the delayed close are posted to
	 * it.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		
		// Must exist before requestUserName, because the listener built there keeps this handler
		// and posts the reply to it.
		handler = new Handler();
		
		requestUserName();
		
		// Stretch the window to fill the screen and keep the soft keyboard from popping up when
		// the window opens.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// getPostTextFromIntent must run before setupPostText, which copies the field into the
		// edit box.
		getPostTextFromIntent();
		setupCloseButton();
		setupLogout();
		setupPostText();
		setupPostButton();
	}

	private void getPostTextFromIntent() {
		// A missing extra leaves postText null.
		postText = this.getIntent().getStringExtra("post");
		
		Log.d(TAG, "Initial Facebook Post: " + postText);
	}

	private void setupCloseButton() {
		ImageButton closeButton = (ImageButton)this.findViewById(CLOSE_BUTTON);
		final FacebookPostActivity activity = this;
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.close();
			}
		});
	}
	
	private void setUserNameInTitle(String userName) {
		String string = String.format("Hello, %s", userName);
		TextView title = (TextView)this.findViewById(TITLE);
		title.setText(string);
	}
	
	private void requestUserName() {
		// The one-path request overload sends a GET with no parameters; the reply reaches
		// requestUserNameOnComplete.
		FacebookSession.getInstance().request(FACEBOOK_USER, new FacebookRequestListener(handler, getFacebookRequestOnCompleteListenerForUserName()));
	}

	private FacebookRequestOnCompleteListener getFacebookRequestOnCompleteListenerForUserName() {
		final FacebookPostActivity activity = this;
		return new FacebookRequestOnCompleteListener() {
			public void onComplete(String response, Object state) {
				activity.requestUserNameOnComplete(response,state);
			}
		};
	}

	/**
	 * Reads the "name" field from the profile JSON; a parse or Facebook error is only logged, and
	 * the title is still set.
	 */
	private void requestUserNameOnComplete(String response, Object state) {
		Log.d(TAG, "Got response: " + response);
		
		// Default kept when parsing fails, so a reply without "name" gives the title "Hello, ".
		String name = "";
		try {
			JSONObject json = Util.parseJson(response);
			name = json.getString("name");
			
		} catch (JSONException e) {
			Log.w(TAG, "JSON Error in response");
		} catch (FacebookError e) {
			Log.w(TAG, "Facebook Error: " + e.getMessage());
		}
		
		setUserNameInTitle(name);
	}

	private void setupLogout() {
		TextView logout = (TextView)this.findViewById(LOGOUT);
		final FacebookPostActivity activity = this;
		logout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logout is started and the screen closes at once, without waiting for the logout
				// reply; the handler is passed on for that reply.
				FacebookSession.getInstance().logout(activity, handler);
				activity.close();
			}
		});
	}
	
	private void setupPostText() {
		EditText editView = (EditText)this.findViewById(TEXT);
		editView.setText(postText);
	}
	
	/**
	 * Reads the box at click time, so any edits to the prefilled text are what get posted.
	 */
	private String getPostText(){
		EditText editView = (EditText)this.findViewById(TEXT);
		return editView.getText().toString();
	}
	
	private void setupPostButton() {
		Button postButton = (Button) this.findViewById(POST_BUTTON);
		final FacebookPostActivity activity = this;
		postButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String postText = activity.getPostText();
				activity.postTextToFacebook(postText);
			}
		});
	}

	/**
	 * Shows the spinner, then POSTs the text as the "message" parameter to the feed; the reply
	 * reaches wallPostOnComplete.
	 */
	private void postTextToFacebook(String postText) {
		Log.d(TAG, "Posting to facebook: " + postText);
		
		setProgressBarVisibility(View.VISIBLE);
		
		Bundle parameters = new Bundle();
        parameters.putString("message", postText);
        
        FacebookSession.getInstance().request(FACEBOOK_FEED, parameters, "POST", new FacebookRequestListener(handler, getFacebookRequestOnCompleteListenerForWallPost()));
	}
	
	private FacebookRequestOnCompleteListener getFacebookRequestOnCompleteListenerForWallPost() {
		final FacebookPostActivity activity = this;
		return new FacebookRequestOnCompleteListener() {
			public void onComplete(String response, Object state) {
				activity.wallPostOnComplete(response, state);
			}
		};
	}
	
	/**
	 * Counts as success only when the reply parses and carries an "id": a missing id or malformed
	 * JSON raises JSONException, an error reply raises FacebookError, and both go to
	 * wallPostFailed.
	 */
	private void wallPostOnComplete(String response, Object state) {
		Log.d(TAG, "Wall Post response: " + response);
		
		try {
			JSONObject json = Util.parseJson(response);
			String postId = json.getString("id");
			wallPostSucceeded("Successfully posted. Post Id: " + postId);
			
		} catch (JSONException e) {
			wallPostFailed("JSON Error in response");
			
		} catch (FacebookError e) {
			wallPostFailed("Facebook Error: " + e.getMessage());
		}
	}
	
	/**
	 * The success text replaces the form, and the handler delay keeps it visible for 3000 ms
	 * before the activity finishes.
	 */
	private void wallPostSucceeded(String message) {
		Log.d(TAG, message);
		setProgressBarVisibility(View.GONE);
		setViewVisibility(EDIT_TEXT_CONTAINER, View.GONE);
		setViewVisibility(POST_BUTTON, View.GONE);
		setViewVisibility(SUCCESS_TEXT_CONTAINER, View.VISIBLE);
		
		final FacebookPostActivity activity = this;
		handler.postDelayed(new Runnable() {
			public void run() {
				activity.close();
			}
		}, 3000);
	}
	
	/**
	 * Hides only the spinner and shows general instructions; the edit box and post button stay so
	 * the user can press post again, and the detail message is only logged.
	 */
	private void wallPostFailed(String message) {
		Log.d(TAG, message);
		setProgressBarVisibility(View.GONE);
		
		String instructions = getString(FACEBOOK_ERROR);
		Toast.makeText(this, instructions, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Takes a View visibility constant, unlike Activity's own boolean setProgressBarVisibility,
	 * and applies it to the layout's spinner view.
	 */
	private void setProgressBarVisibility(int visibility) {
		ProgressBar progress = (ProgressBar)this.findViewById(SPINNER);
		progress.setVisibility(visibility);
	}
	
	private void setViewVisibility(int id, int visibility) {
		View view = this.findViewById(id);
		view.setVisibility(visibility);
	}
	
	private void close() {
		this.finish();
	}
}
