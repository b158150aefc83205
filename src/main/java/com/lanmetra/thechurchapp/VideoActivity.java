/*
 * Plays the video whose URI arrives as the launching intent's data. It uses a VideoView with an
 * attached MediaController for playback controls and starts playback as soon as the activity is
 * created.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.NetUtil;

public class VideoActivity extends Activity {
	
	private static final int LAYOUT = R.layout.video;
	private static final String TAG = "VideoActivity";
	private String feedUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT);

        // Intent data is required: without it the activity throws and crashes rather than showing
        // an empty player.
        if (getIntent().getData() != null) {
        	feedUrl = getIntent().getData().toString();
        } else {
        	throw new RuntimeException("VideoActivity received no data.");
        }
        
        Log.i(TAG, feedUrl);
        VideoView video = (VideoView)findViewById(R.id.video);
        MediaController controller = new MediaController(this);
		// The controller is anchored to the video view so its controls are positioned over the
		// player.
		controller.setAnchorView(video);
        Uri uri = Uri.parse(feedUrl);
		video.setMediaController(controller);
		video.setVideoURI(uri);
		video.start();
    }
    
	private void checkConnectivity() {
		if (NetUtil.isConnected()) {
		}
	}
    
	@Override 
	public void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
		}
	}
}
