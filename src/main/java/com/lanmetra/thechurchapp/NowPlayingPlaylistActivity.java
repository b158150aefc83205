/*
 * Shows the AudioPlayer's current playlist as a full-screen list, with back and close buttons.
 * configureContentForDisplay wires both buttons and installs a NowPlayingPlaylistAdapter over the
 * list returned by getPlaylist. Back finishes with RESULT_CANCELED and close with RESULT_OK.
 */
package com.lanmetra.thechurchapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class NowPlayingPlaylistActivity extends ListActivity {
	private static final int LAYOUT = R.layout.now_playing_playlist;
	private static final int CLOSE_BUTTON = R.id.nowplaying_playlist_close;
	private static final int BACK_BUTTON = R.id.nowplaying_playlist_back;
	private static final String TAG = "NowPlayingPlaylistActivity";
	
	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		setContentView(LAYOUT);
		
		configureContentForDisplay();
		
		// Runs after setContentView, making the window fill the screen regardless of its theme
		// size.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void configureContentForDisplay() {
		setupCloseButton();
		setupBackButton();
		setupPlaylist();
	}
	
	private void setupCloseButton() {
		ImageButton close = (ImageButton)findViewById(CLOSE_BUTTON);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View v) {
				close();
            }
		});
	}
	
	private void setupBackButton() {
		ImageButton back = (ImageButton)findViewById(BACK_BUTTON);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View v) {
				back();
            }
		});
	}
	
	private void setupPlaylist() {
		// The adapter is built once here, so later playlist changes are not picked up by this
		// screen.
		List<AudioTrack> playlist = AudioPlayer.getInstance().getPlaylist();
		NowPlayingPlaylistAdapter adapter = new NowPlayingPlaylistAdapter(this, playlist);
		setListAdapter(adapter);
	}
	
	/**
	 * When a parent activity hosts this one, the result is set on the parent so that it reaches
	 * the caller.
	 */
	private void finishWithResult(int value) {
		Intent intent = new Intent();
		if (getParent() == null) {
			setResult(value, intent);
		} else {
			getParent().setResult(value, intent);
		}
		
		finish();
	}
	
	private void back() {
		finishWithResult(RESULT_CANCELED);
	}
	
	private void close() {
		finishWithResult(RESULT_OK);
	}
}
