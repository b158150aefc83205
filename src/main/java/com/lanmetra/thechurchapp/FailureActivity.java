/*
 * Shows a failure layout and, when AudioTrackDownloadManager reports completed audio downloads,
 * also reveals an offline-audio arrow, replaces the heading and message text, and wires the title
 * bar's now-playing button to open the AudioPlayer. The activity finishes itself whenever it is
 * paused, and each time it is destroyed it calls reset on the Lanmetra singleton.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;

public class FailureActivity extends Activity {
	private static final int TITLE_BAR = R.id.title_bar;
	private static final int NOW_PLAYING_BUTTON = R.id.titlebar_now_playing_button;
	
	private static final int ARROW_OFFLINE = R.drawable.arrow_offline;
	private static final int OFFLINE_AUDIO_IMAGE = R.id.failure_offline_audio_image;
	private static final int HEADING = R.id.failure_heading;
	private static final int MESSAGE = R.id.failure_message;
	
	private static final int BACKGROUND_COLOR = R.color.failure_background_color;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.failure_activity);		
		
		setupBackground();
	}
	
	@Override
	public void onPause() {
		// Finishing on pause means leaving the screen always destroys it, which in turn triggers
		// the reset in onDestroy.
		finish();
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Lanmetra lanmetra = Lanmetra.getInstance();
		
		lanmetra.reset();
	}

	private void setupBackground() {
		AudioTrackDownloadManager downloadManager = AudioTrackDownloadManager.getInstance();
		
		// With no completed downloads the inflated layout is left unchanged: the arrow stays as
		// laid out, the texts keep their defaults and the now-playing button gets no listener.
		if (downloadManager.hasCompletedAudioTrackDownloads()) {
			setupOfflineAudioImage();
			setupNowPlayingButton();
			setupOfflineAudioText();
		}
	}
	
	private TitleBar getTitleBar() {
		return (TitleBar) findViewById(TITLE_BAR);
	}
	
	private OnClickListener getNowPlayingOnClickListener() {
		// Captured explicitly so the anonymous listener passes the activity, not itself, to
		// AudioPlayer.show.
		final FailureActivity activity = this;
		
		return new OnClickListener() {
			public void onClick(View v) {
				AudioPlayer audioPlayer = AudioPlayer.getInstance();

				audioPlayer.show(activity);
			}
		};
	}
	
	private void setupOfflineAudioImage() {
		ImageView imageView = (ImageView) findViewById(OFFLINE_AUDIO_IMAGE);
		
		imageView.setBackgroundResource(ARROW_OFFLINE);
		imageView.setVisibility(View.VISIBLE);
	}
	
	private void setupOfflineAudioText() {
		TextView headingView = (TextView) findViewById(HEADING);
		headingView.setText("You can listen to downloaded audio here.");
		
		TextView messageView = (TextView) findViewById(MESSAGE);
		messageView.setText("If you wish to access or download more content, please connect to a Wi-Fi or cellular data network.");
	}
	
	private void setupNowPlayingButton() {
		OnClickListener onClickListener = getNowPlayingOnClickListener();
		
		getTitleBar().setTitleButtonClickListener(NOW_PLAYING_BUTTON, onClickListener);
	}
}
