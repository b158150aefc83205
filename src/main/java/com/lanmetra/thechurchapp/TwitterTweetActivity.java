/*
 * Presents a screen for composing and posting a status through TweetTweet, which onCreate builds
 * with this activity passed in. Text from the launching intent's "status" extra pre-fills the
 * editor, and a text watcher refreshes a remaining-character counter after each edit. Pressing the
 * tweet button shows the spinner and hands the trimmed text to the engine. The completion and
 * failure callbacks hide the spinner again and react only to the "new_status_task" tag, closing
 * the screen with a toast on success or showing an alert on failure. Logging out clears the stored
 * user and closes the screen.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.TweetTweet;

public class TwitterTweetActivity extends Activity implements AsyncDelegate {

	private static final String TAG = "TwitterTweetActivity";
	private static final int LAYOUT = R.layout.twitter_tweet;
	private static final int CLOSE_BUTTON = R.id.close;
	private static final int TWEET_BUTTON = R.id.tweet_button;
	private static final int LOGOUT = R.id.logout;
	private static final int SPINNER = R.id.spinner;
	private static final int HELLO = R.id.hello;
	private static final int TWEET_TEXT = R.id.text;
	private static final int TWEET_COUNT = R.id.count;
	/**
	 * Character budget that updateCount subtracts from to show how many characters remain.
	 */
	private static final int TWITTER_LIMIT = 140;
	private static final int ERROR_COLOR = R.color.error_red;
	private static final int NORMAL_COLOR = R.color.white;
	
	private TweetTweet engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT);
        // Stretches the window to the full parent size in both directions, and the next line keeps
        // the soft keyboard hidden when the screen opens.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    	// The engine must exist before setupHelloText, which reads its username. setupTweetText
    	// runs last so its initial count sees any pre-filled text.
    	engine = new TweetTweet(this);
        setupCloseButton();
        setupLogoutButton();
        setupHelloText();
        setupTweetButton();
        setupTweetText();
    }
    
	@Override
	public void onTaskFailed(String tag) {
		// The spinner is hidden for any tag, but only a failed status post shows the alert.
		setProgressBarVisibility(View.GONE);
		
		if (tag.equals("new_status_task")) {
			String title = getString(R.string.twitter_failed);
			String message = getString(R.string.twitter_failed_instructions);
			AppUtil.showAlert(this, title, message);
		}
	}

	@Override
	public void onTaskCompleted(String tag, Object returnValue) {
		setProgressBarVisibility(View.GONE);
		
		if (tag.equals("new_status_task")) {
			// A successful post is confirmed with a toast, and then the screen closes.
			AppUtil.showToast(this, getString(R.string.twitter_status_updated));
			close();
		}
	}
	
	private void setupCloseButton() {
		ImageButton closeButton = (ImageButton)findViewById(CLOSE_BUTTON);
		final TwitterTweetActivity activity = this;
		closeButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						activity.close();
					}
				});
	}

	private void setupLogoutButton() {
		TextView logoutButton = (TextView)findViewById(LOGOUT);
		final TwitterTweetActivity activity = this;
		logoutButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						activity.logout();
					}
				});
	}

	private void setupHelloText() {
		String text = String.format("Hello, %s", engine.getUsername());
		setTextViewText(HELLO, text);
	}

	private void setupTweetButton() {
		Button tweetButton = (Button)findViewById(TWEET_BUTTON);
		final TwitterTweetActivity activity = this;
		tweetButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						activity.setProgressBarVisibility(View.VISIBLE);
						activity.postStatus();
					}
				});
	}

	private void setupTweetText() {
		TextView textView = (TextView)findViewById(TWEET_TEXT);
		// An optional "status" extra pre-fills the editor with the caller's text.
		if (getIntent().hasExtra("status")) {
			textView.setText(getIntent().getExtras().getString("status"));
		}
		textView.addTextChangedListener(getTweetTextWatcher());
		// Called directly because the watcher is attached after setText, so the pre-filled text
		// never triggered it.
		updateCount();
	}

	private void postStatus() {
		String status = getTextFromEditText(TWEET_TEXT);
		engine.updateStatus(status);
	}

	private void updateCount() {
		TextView textView = (TextView)findViewById(TWEET_COUNT);

		// Counts the trimmed text, so leading and trailing whitespace is not counted. For example,
		// 150 characters leave 140 - 150 = -10, which is shown in the error colour.
		int currCount = getTextFromEditText(TWEET_TEXT).length();
		int remaining = TWITTER_LIMIT - currCount;
		textView.setText(String.valueOf(remaining));
		
		int colorId = (remaining < 0) ? ERROR_COLOR : NORMAL_COLOR;
		int textColor = getResources().getColor(colorId);
		textView.setTextColor(textColor);
	}

	private String getTextFromEditText(int resId) {
		EditText textView = (EditText)findViewById(resId);
		return textView.getText().toString().trim();
	}
	
	private void setTextViewText(int resId, String text) {
		TextView textView = (TextView)findViewById(resId);
		textView.setText(text);
	}

	private void setProgressBarVisibility(int visibility) {
		ProgressBar spinner = (ProgressBar)findViewById(SPINNER);
		spinner.setVisibility(visibility);
	}

	private void logout() {
		// Clears the saved user through a static call rather than through this engine instance,
		// then closes the screen.
		TweetTweet.removeUser();
		close();
	}

	private void close() {
		finish();
	}

	private TextWatcher getTweetTextWatcher() {
		final TwitterTweetActivity activity = this;
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputes the counter on every change. The other two callbacks do nothing.
				activity.updateCount();
			}
		};
	}
}
