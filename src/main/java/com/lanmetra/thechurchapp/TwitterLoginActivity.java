/*
 * Full-screen Twitter sign-in screen that collects a username and password and hands them to a
 * TweetTweet engine. It reacts to the engine's asynchronous results through the AsyncDelegate
 * callbacks, which are keyed by a task tag. When the engine already holds a token, or
 * authentication succeeds, it opens the tweet composer, passes on any status text it was started
 * with, and finishes itself. A failure hides the spinner, shows an alert and clears the password.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.TweetTweet;

public class TwitterLoginActivity extends Activity implements AsyncDelegate {

	private static final String TAG = "TwitterLoginActivity";
	private static final int LAYOUT = R.layout.twitter_login;
	private static final int CLOSE_BUTTON = R.id.close;
	private static final int LOGIN_BUTTON = R.id.login_button;
	private static final int SPINNER = R.id.spinner;
	private static final int USERNAME = R.id.username;
	private static final int PASSWORD = R.id.password;
	
	private TweetTweet engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupCloseButton();
        setupLoginButton();
        
    	engine = new TweetTweet(this);
    	// A stored token skips the form: launchTwitterTweetActivity starts the composer and
    	// finishes this activity straight away.
    	if (engine.hasToken()) {
    		launchTwitterTweetActivity();
    	}
    }
    
	@Override
	public void onTaskFailed(String tag) {
		setProgressBarVisibility(View.GONE);
		
		// Only the authentication task is handled, and other tags just hide the spinner. The tag
		// must be non-null because equals is called on it.
		if (tag.equals("authentication_task")) {
			String title = getString(R.string.login_failed);
			String message = getString(R.string.login_failed_instructions);
			AppUtil.showAlert(this, title, message);
			// The password is cleared so it must be retyped, while the username stays in its
			// field.
			setEditTextViewText(PASSWORD, "");
		}
	}

	@Override
	public void onTaskCompleted(String tag, Object returnValue) {
		setProgressBarVisibility(View.GONE);
		
		if (tag.equals("authentication_task")) {
			launchTwitterTweetActivity();
		}
	}
	
	private void setupCloseButton() {
		ImageButton closeButton = (ImageButton)findViewById(CLOSE_BUTTON);
		final TwitterLoginActivity activity = this;
		closeButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						activity.close();
					}
				});
	}

	private void setupLoginButton() {
		Button loginButton = (Button)findViewById(LOGIN_BUTTON);
		final TwitterLoginActivity activity = this;
		loginButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The spinner is shown before the request and hidden again by whichever
						// callback arrives.
						activity.setProgressBarVisibility(View.VISIBLE);
						activity.attemptLogin();
					}
				});
	}

	private void attemptLogin() {
		String username = getTextFromEditText(USERNAME);
		String password = getTextFromEditText(PASSWORD);
		
		engine.setUsername(username);
		engine.setPassword(password);
		engine.authenticate();
	}

	private void setProgressBarVisibility(int visibility) {
		ProgressBar spinner = (ProgressBar)findViewById(SPINNER);
		spinner.setVisibility(visibility);
	}

	private String getTextFromEditText(int resId) {
		EditText textView = (EditText)findViewById(resId);
		// Values are trimmed, so leading and trailing spaces never reach the engine.
		return textView.getText().toString().trim();
	}
	
	private void setEditTextViewText(int resId, String text) {
		EditText textView = (EditText)findViewById(resId);
		textView.setText(text);
	}

	private void launchTwitterTweetActivity() {
    	Intent twitter = new Intent(this, TwitterTweetActivity.class);
		// The optional status extra is passed through unchanged, so text prepared by the caller
		// reaches the composer.
		if (getIntent().hasExtra("status")) {
			String status = getIntent().getExtras().getString("status");
			twitter.putExtra("status", status);
		}
		startActivity(twitter);
		// Finishing here removes the login screen from the back stack, so Back from the composer
		// does not return to it.
		close();
	}

	private void close() {
		setProgressBarVisibility(View.GONE);
		finish();
	}
}
