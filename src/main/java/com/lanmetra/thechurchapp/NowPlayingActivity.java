/*
 * Runs the now-playing screen on top of the shared AudioPlayer singleton. At creation it registers
 * as a player listener. It then either fetches a playlist feed named by the intent's data URI
 * through the Lanmetra API, which answers through StructureLoaded or StructureLoadError, or
 * redraws for the track the player already holds. Player callbacks, seek bar touches and button
 * handlers feed into updateDisplay, updateElapsed and adjustPlayPause, which re-read the player's
 * state on each call. The wasPlaying, isScrubbing, isFastForwardOrRewinding and isShowingOverlay
 * flags carry playback intent across asynchronous seeks, track preparation and child screens.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.Device;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.NamedList;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.view.LongTouchActionListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class NowPlayingActivity extends Activity implements StructureDelegate, SeekBar.OnSeekBarChangeListener, AudioPlayer.AudioPlayerChangedListener {

	/**
	 * Set when the playlist or downloads screen is launched. While true, onPause keeps the player
	 * alive and onPrepared starts the newly prepared track; onResume clears it.
	 */
	private boolean isShowingOverlay = false;
	/**
	 * wasPlaying records whether playback should resume after a scrub, seek or preparation.
	 * isScrubbing is true between the start and end of a seek bar drag, and during it
	 * updateElapsed reads the position from the thumb instead of the player.
	 */
	private boolean wasPlaying, isScrubbing;
  /**
   * Set by each long-press seek step and cleared on touch up, so repeated seeks during a hold
   * leave playback paused until the finger lifts.
   */
  private boolean isFastForwardOrRewinding = false;

	/**
	 * Stamped on touch down on the forward or rewind button. getFastForwardRewindAmount measures
	 * the hold from it, so it must be set before any long-press step runs.
	 */
	private Calendar fastForwardRewindStart;
	/**
	 * Step sizes in milliseconds, the same unit as player positions: the base step, and the amount
	 * added per whole second held.
	 */
	private static final int FAST_FORWARD_INTERVAL = 1000;
  private static final int MAX_FAST_FORWARD_INTERVAL = 10000;

	private SeekBar seekBar;

	private static final int LAYOUT = R.layout.now_playing;
  private static final int AUDIO_UNAVAILABLE_TEXT = R.string.error_content_is_unavailable;

	private static final String TAG = "NowPlayingActivity";

	/* ************************************************
	 * Overrides
	 * ************************************************ */

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(LAYOUT);

		// Reset before loadContent, which may replace it with the "autoPlay" extra.
		wasPlaying = false;
		// Registered before loading, so the onPrepared call caused by starting the playlist
		// reaches this screen; onDestroy removes it.
		getPlayer().addAudioPlayerChangedListener(this);

		loadContent();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user move the thumb and refresh the labels; updateElapsed's own
		// setProgress calls arrive with fromUser false and are ignored.
		if (fromUser) {
			seekBar.setProgress(progress);

			updateElapsed();
		}
	}

	@Override
	public void onStartTrackingTouch (SeekBar seekBar) {
		// Remembered so onSeekComplete can restart playback after the seek issued when the drag
		// ends.
		wasPlaying = getPlayer().isPlaying();
		isScrubbing = true;
		if (wasPlaying) {
			getPlayer().pause();
		}
	}

	@Override
	public void onStopTrackingTouch (SeekBar seekBar) {
		isScrubbing = false;
		// The player reports the end of this seek through onSeekComplete, which resumes playback
		// if it was playing before the drag.
		this.getPlayer().seekToPosition(seekBar.getProgress());
	}

	@Override
	public void onSeekComplete(AudioPlayer player) {
		Log.d(TAG, "onSeekComplete");
		updateElapsed();
		// During a long-press hold each step's seek completes here without restarting; the
		// touch-up handler clears the flag and then calls this directly to resume.
		if (wasPlaying && !isFastForwardOrRewinding) {
			getPlayer().start();
            adjustPlayPause();
		}
	}

	@Override
	public void onPositionChanged(int elapsed, int remaining) {
		Log.d(TAG, "onPositionChanged");
		updateElapsed();
	}

	@Override
	public void onBufferedChanged(int buffered) {
		Log.d(TAG, "onBufferedChanged: " + Integer.toString(buffered));
		updateElapsed();
	}

	@Override
	public void onPlaybackComplete(AudioPlayer player) {
		Log.d(TAG, "onPlaybackComplete");
		adjustPlayPause();
	}

	@Override
	public void onErrored(AudioPlayer player) {
		Log.d(TAG, "onErrored");
	}

	@Override
	public void onPrepared(AudioPlayer player) {
		setupPlaylistButtonVisibility();
		updateDisplay();
		// While an overlay is showing, a newly prepared track, for example one picked on the
		// playlist screen, always starts; otherwise wasPlaying decides.
		wasPlaying = isShowingOverlay ? true : wasPlaying;
		if (wasPlaying) {
			player.start();
			adjustPlayPause();
		}
	}

	@Override
	public void onLocalAudioTrackDeleted(AudioTrack track, AudioPlayer audioPlayer) {
		Log.d(TAG, "onLocalAudioTrackDeleted");
		AudioTrack currentTrack = audioPlayer.getCurrentAudioTrack();
		// Acts only when the deleted track is the loaded one. It clears wasPlaying and redraws,
		// then asks the player to reload the current track; onPrepared will not start it unless an
		// overlay is showing.
		if(currentTrack.matches(track)) {
			wasPlaying = false;
			adjustPlayPause();
			updateDisplay();
			audioPlayer.playCurrentTrack();
		}
	}

	/* ************************************************
	 * Private Init and Setup
	 * ************************************************ */

	public void configureContentForDisplay() {
    // Called after the content is known, from setupWithExistingAudioTrack or StructureLoaded, to
    // wire views and attach listeners.
    this.setupSeekBar();
		this.setupArtwork();
		this.setupCloseButton();
		this.setupLastTrackButton();
		this.setupNextTrackButton();
		this.setupPlayPauseButton();
		this.setupPlaylistButton();
        this.setupPlaylistButtonVisibility();
		this.setupDownloadsButton();
	}

	private void loadContent() {
		Intent intent = this.getIntent();
		// The "autoPlay" extra wins; without it the value set in onCreate stays.
		wasPlaying = intent.getBooleanExtra("autoPlay", wasPlaying);

		// A data URI means a feed must be fetched. Otherwise the player's current track is reused,
		// and with neither the screen shows a toast and closes.
		if (intent.getData() != null) { // First time initialization of the player
			setupAsNew();
		}
		else if (getCurrentAudioTrack() != null) { // Player has already been used... refresh UI only
			setupWithExistingAudioTrack();
		}
		else {
			Log.e(TAG, "There is no audio to play!");
			displayAudioUnavailableMessage();
		}
	}

	private void setupAsNew() {
		String feedUrl = this.getIntent().getData().toString();
		Log.i(TAG, feedUrl);
		loadData(feedUrl);
	}

	private void setupWithExistingAudioTrack() {
		this.setTitle(this.getCurrentAudioTrack().title);
		this.configureContentForDisplay();
		this.updateDisplay();
	}

  private void setupSeekBar() {
    this.seekBar = (SeekBar)findViewById(R.id.nowplaying_seek);
    this.seekBar.setOnSeekBarChangeListener(this);
  }

	private void setupArtwork() {
		int smallSize = this.getResources().getDimensionPixelSize(R.dimen.nowplaying_artwork_height_ldpi);
		int normalSize = this.getResources().getDimensionPixelSize(R.dimen.nowplaying_artwork_height);
		// Low-density screens get the smaller artwork height; only the height of the layout params
		// is changed.
		int height = (Device.displayIsLowDensity() ? smallSize : normalSize);

		ImageView art = (ImageView)findViewById(R.id.nowplaying_artwork);
		art.getLayoutParams().height = height;
	}

	private void setupCloseButton() {
		ImageButton close = (ImageButton)findViewById(R.id.nowplaying_close);

		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                Log.d(TAG, "Close being clicked");
				close();
			}
		});
	}

    private void setupLastTrackButton() {
		ImageButton lastTrack = (ImageButton)findViewById(R.id.nowplaying_rewind);
		// A tap moves to the previous track and a long hold rewinds. Touch down stamps the hold
		// start used for the step size, and touch up clears the hold state, then calls
		// onSeekComplete so playback resumes if it was playing before.
		lastTrack.setOnTouchListener(new LongTouchActionListener(this){

			@Override
			public void onClick(View v) {
				previousTrack();
			}

			@Override
			public void onLongTouchAction(View v) {
				rewind();
			}

			@Override
			public void onTouchDown(View v) {
				fastForwardRewindStart = Calendar.getInstance();
			}

			@Override
			public void onTouchUp(View v) {
				isFastForwardOrRewinding = false;
				fastForwardRewindStart = null;
        onSeekComplete(getPlayer());
			}
		});

	}

	private void setupNextTrackButton() {
		ImageButton nextTrack = (ImageButton)findViewById(R.id.nowplaying_forward);

		// Mirrors the rewind button: a tap moves to the next track, a long hold fast-forwards, and
		// release resumes through onSeekComplete.
		nextTrack.setOnTouchListener(new LongTouchActionListener(this){

			@Override
			public void onClick(View v) {
				nextTrack();
			}

			@Override
			public void onLongTouchAction(View v) {
				fastForward();
			}

			@Override
			public void onTouchDown(View v) {
				fastForwardRewindStart = Calendar.getInstance();
			}

			@Override
			public void onTouchUp(View v) {
				isFastForwardOrRewinding = false;
				fastForwardRewindStart = null;
        onSeekComplete(getPlayer());
			}

		});

	}

	private void setupPlayPauseButton() {
		ImageButton playPause = (ImageButton)findViewById(R.id.nowplaying_play);
		playPause.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                Log.d(TAG, "PlayPause being clicked");
				playPause();
			}
		});
	}

  private void setupPlaylistButtonVisibility() {
    ImageButton playlist = (ImageButton)findViewById(R.id.nowplaying_playlist);
    // Hidden when the playlist has zero or one track. It is also called from onPrepared, so it
    // follows playlist changes.
    boolean hidePlaylistButton = this.getPlayer().getPlaylist().size() <= 1;
    playlist.setVisibility(hidePlaylistButton ? View.GONE : View.VISIBLE);
  }
	private void setupPlaylistButton() {
		ImageButton playlist = (ImageButton)findViewById(R.id.nowplaying_playlist);
		playlist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showPlaylist();
			}
		});
	}

	private void setupDownloadsButton() {
		Button downloads = (Button)findViewById(R.id.nowplaying_toggle_downloads);
		downloads.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDownloads();
			}
		});

	}

  // Rewind/FF incrementally increases the amount to fast forward based on
  // how long you are holding the button for. You can fast forward up to
  // MAX_FAST_FORWARD_INTERVAL.
  private long getFastForwardRewindAmount() {
    Calendar rightNow = Calendar.getInstance();
    // Only whole seconds count. A 3.4 s hold gives 3 seconds, so 1000 + 1000 * 3 = 4000 ms; a 12 s
    // hold gives 13000, capped to 10000.
    long secondsFastForwarded = (rightNow.getTimeInMillis() - fastForwardRewindStart.getTimeInMillis()) / 1000;
    long result = FAST_FORWARD_INTERVAL + (FAST_FORWARD_INTERVAL * secondsFastForwarded);
    if(result > MAX_FAST_FORWARD_INTERVAL)
      result = MAX_FAST_FORWARD_INTERVAL;
    return result;
  }

  private void pauseIfPlaying() {
    // Pauses only in the Started state, and sets wasPlaying so the seek on release resumes
    // playback.
    if(this.getPlayer().getState() == MediaPlayerState.Started) {
      this.wasPlaying = true;
      this.getPlayer().pause();
      adjustPlayPause();
    }
  }

  private void fastForward() {
    this.isFastForwardOrRewinding = true;
			this.pauseIfPlaying();

    long fastForwardAmount = getFastForwardRewindAmount();
		getBuffered();
		// Steps forward from the current position, e.g. from 30000 ms with a 4000 ms step the
		// target is 34000.
		int target = (int)(getPlayer().getCurrentPosition() + fastForwardAmount);
			this.getPlayer().seekToPosition(target);
	}

	private void rewind() {
    this.isFastForwardOrRewinding = true;
		this.pauseIfPlaying();
    long fastForwardAmount = getFastForwardRewindAmount();
    getBuffered();
    // Steps back by the same amount, computed the same way as in fastForward.
    int target = (int)(this.getPlayer().getCurrentPosition() - fastForwardAmount);
      this.getPlayer().seekToPosition(target);
	}

	/* ************************************************
	 * Rendering
	 * ************************************************ */

  private void displayAudioUnavailableMessage() {
    // Used when there is no track, the playlist is empty, or the feed fails to load: a long toast,
    // then the screen finishes.
    String msg = getString(AUDIO_UNAVAILABLE_TEXT);
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    this.close();
  }

	private void updateDisplay() {
		AudioTrack audio = getCurrentAudioTrack();

		if (audio != null) {
			ImageButton rewindButton = (ImageButton) findViewById(R.id.nowplaying_rewind);
 			ImageButton forwardButton = (ImageButton) findViewById(R.id.nowplaying_forward);
	 		
			// Refreshes the play/pause icon and the bars and time labels before the text fields.
			this.adjustPlayPause();
			this.updateElapsed();

			TextView title = (TextView)findViewById(R.id.nowplaying_title);
			ImageView artwork = (ImageView)findViewById(R.id.nowplaying_artwork);
			TextView subtitle = (TextView)findViewById(R.id.nowplaying_subtitle);
			TextView alt1 = (TextView)findViewById(R.id.nowplaying_alt1);
			TextView alt2 = (TextView)findViewById(R.id.nowplaying_alt2);
			TextView alt3 = (TextView)findViewById(R.id.nowplaying_alt3);

			// Cleared first so text from the previous track does not linger when the new one has
			// fewer alternative rows.
			title.setText("");
			subtitle.setText("");
			alt1.setText("");
			alt2.setText("");
			alt3.setText("");

			title.setText(audio.title);

			// Artwork comes from the URL through the application's shared image loader, else from
			// a built-in drawable.
			if (audio.albumArtUrl != null) {
				this.getImageLoader().load(artwork, audio.albumArtUrl.toString(), true);
			}
			else {
				artwork.setImageResource(R.drawable.headphones_now_playing);
			}

			// The subtitle collapses when the artist is null or empty.
			if (audio.artist != null && !audio.artist.equals("")) {
				subtitle.setText(audio.artist);
				subtitle.setVisibility(View.VISIBLE);
			}
			else {
				subtitle.setVisibility(View.GONE);
			}

			// Shows at most three alternative rows; any further rows are not displayed.
			if (audio.alternativeRows != null) {
				int altRows = audio.alternativeRows.size();
				if (altRows >0) alt1.setText(audio.alternativeRows.get(0));
   			if (altRows > 1)alt2.setText(audio.alternativeRows.get(1));
   			if (altRows > 2)alt3.setText(audio.alternativeRows.get(2));
			}
		} 
	}

	private void checkConnectivity() {
		if (NetUtil.isConnected()) {
		}
	}

	private int getBuffered() {
		int bufferedPercent = this.getPlayer().getBufferedPercent();
		// Converts the buffered percentage to milliseconds, e.g. 40% of a 250000 ms duration gives
		// 100000.
		return (int)(bufferedPercent / 100.0 * this.getPlayer().getDuration());
	}

	private void updateElapsed() {
		if (this.getPlayer() != null) {
			ProgressBar progress = (ProgressBar)findViewById(R.id.nowplaying_progress);
			// Looked up again here, so updates from player callbacks still find the seek bar
			// before setupSeekBar has run.
			seekBar = (SeekBar)findViewById(R.id.nowplaying_seek);
			TextView elapsed = (TextView)findViewById(R.id.nowplaying_elapsed);
			TextView remaining = (TextView)findViewById(R.id.nowplaying_remaining);

			int duration = getPlayer().getDuration();
			int buffered = this.getBuffered();
			// While dragging, the labels follow the thumb instead of the player.
			int position  = isScrubbing ? seekBar.getProgress() : getPlayer().getCurrentPosition();

			// Computed before the duration substitution below, so the remaining label uses the
			// player's real duration.
			int timeLeft = duration - position;

			// A duration under one second is treated as unknown, and the bars get 100000 as their
			// maximum.
			if (duration < 1000) {
				duration = 100000;  //If we have an unknown duration, use a placeholder length for the bars
			}

			// Snaps the buffer bar to full when it passes the duration or comes within 2% of it:
			// with 300000 ms duration and 295000 buffered, the 5000 gap is below 6000.
			if ((buffered > duration) || (duration - buffered < .02 * duration)) {
				buffered = duration;  //If buffering is nearly complete, make the bar full
			}

			progress.setProgress(buffered);
			progress.setMax(duration);
			// Leaves the thumb where the user's finger is during a drag.
			if (!isScrubbing) {
				seekBar.setProgress(position);
				seekBar.setMax(duration);
			}

			elapsed.setText(formattedTime(position, true));
			// Shows "Loading..." while the player is seeking or preparing, since the remaining
			// time is not yet reliable.
			if (this.getPlayer().getState()== MediaPlayerState.Seeking || this.getPlayer().getState() == MediaPlayerState.Preparing) {
				remaining.setText("Loading...");
			} else {

				remaining.setText(formattedTime(timeLeft, false));
			}

			adjustPlayPause();
		}
	}

	private String formattedTime(int milliseconds, boolean positive) {
		// Example: 3725000 ms gives 3725 s, then 1 hour with 125 s left, then 2 minutes and 5
		// seconds, so "01:02:05". Hours appear only when nonzero, and positive false adds a
		// leading minus, e.g. "-01:05".
		int seconds = milliseconds / 1000;
		int tHours = seconds / (60 * 60);
		seconds -= (tHours * 60 * 60);
		int tMinutes = seconds / 60;
		seconds -= (tMinutes * 60);

		int hours = tHours;
		int minutes = tMinutes;
		boolean hasHours = hours > 0;

		StringBuilder time = new StringBuilder();
		NumberFormat nf = new DecimalFormat("00");

		if (!positive) {
			time.append("-");
		}

		if (hasHours) {
			time.append(nf.format(hours)).append(":");
		}

		time.append(nf.format(minutes)).append(":");
		time.append(nf.format(seconds));

		return time.toString();
	}

	private void adjustPlayPause() {
		ImageButton playPause = (ImageButton)findViewById(R.id.nowplaying_play);
		MediaPlayerState state = this.getPlayer().getState();
		// Preparing shows the pause icon because playback is about to begin.
		if (state == MediaPlayerState.Started || state == MediaPlayerState.Preparing) {
			playPause.setImageResource(R.drawable.button_pause);
		} else {
			playPause.setImageResource(R.drawable.button_play);
		}
	}

	/* ************************************************
	 * Data Load/Setup
	 * ************************************************ */

	//Get from the intent
	public int getPlaylistIndex() {
		// The "modifier" extra holds the playlist index as text.
		String index = this.getIntent().getExtras().getString("modifier");
		return LangUtil.parseInt(index);
	}

	private void loadData(String feedUrl) {
		Lanmetra api = Lanmetra.getInstance();
		// Asynchronous; the result returns through StructureLoaded or StructureLoadError on this
		// activity.
		api.loadStructure(feedUrl, this);
	}

	/* ------------------------------------------------
	 * StructureDelegate
	 * ------------------------------------------------ */

	@Override
	public void StructureLoaded(String xml) {
		AudioParser parser = new AudioParser();
		// The feed XML becomes a named playlist, and the "modifier" extra picks the starting
		// track.
		NamedList<AudioTrack> playlist = parser.parse(xml);
		String modifier = getIntent().getStringExtra("modifier");
		int position = LangUtil.parseInt(modifier);
		
		Log.d("NowPlaylingActivity", String.format("Tracks: %d, current Track: %d",playlist.size(),position));
		AudioPlayer player = this.getPlayer();
		if (player != null) {
			// The playlist is handed to the player before starting at the position. An empty list
			// shows the toast and finishes, though the title and view setup below still run.
			player.setPlaylist(playlist.getList());
			if(playlist.size() > 0) {
				player.startPlaylistAtPosition(position);
			} else {
				displayAudioUnavailableMessage();
			}
		}
		else {
			Log.e(TAG, "Loaded playlist but no player service");		
		}
		
		// Title comes from the playlist's name, not the track's.
		this.setTitle(playlist.getName());
		this.configureContentForDisplay();
		this.updateDisplay();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, "Structure Load Error: " + e.toString());
		displayAudioUnavailableMessage();
	}

	/* ************************************************
	 * Events
	 * ************************************************ */

	private void close() {
		this.finish();
	}

	/* ------------------------------------------------
	 * Player and Navigation Actions
	 * ------------------------------------------------ */

	private void nextTrack() {
		// Redraws at once; later updates arrive through player callbacks.
		this.getPlayer().playNextAudioTrack();
		this.updateDisplay();
	}

	private void previousTrack() {
		this.getPlayer().playPreviousAudioTrack();
		this.updateDisplay();
	}

	private void playPause() {
		// Taps during Preparing only refresh the icon. wasPlaying tracks the user's choice so
		// later seeks and preparations honour it.
		if (this.getPlayer().getState() != MediaPlayerState.Preparing) {
			if (this.getPlayer().isPlaying()) {
				this.getPlayer().pause();
				wasPlaying = false;
			}
			else {
				this.getPlayer().start();
				wasPlaying = true;
			}
		}
		adjustPlayPause();
	}

	private void showPlaylist() {
		// Request code 1; a RESULT_OK from the child closes this screen through onActivityResult.
		isShowingOverlay = true;
		Intent intent = new Intent(this, NowPlayingPlaylistActivity.class);
		startActivityForResult(intent, 1);
	}

	private void showDownloads() {
		// Ignored while another child screen is already showing.
		if (!isShowingOverlay) {
			isShowingOverlay = true;
			Intent intent = new Intent(this, NowPlayingDownloadsActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	/* ------------------------------------------------
	 * Helpers
	 * ------------------------------------------------ */

	private AudioTrack getCurrentAudioTrack() {
		// Null when no player instance exists.
		return this.hasPlayer() ? this.getPlayer().getCurrentAudioTrack() : null;
	}

	private AudioPlayer getPlayer() {
		return AudioPlayer.getInstance();
	}

	private boolean hasPlayer() {
		return (this.getPlayer() != null);
	}

	private void update(AudioPlayer player) {
		this.updateElapsed();
	}

	public ImageLoader getImageLoader() {
		return ((TheChurchApp)this.getApplicationContext()).getImageLoader();
	}

	/* ************************************************
	 * Delegate Callbacks
	 * ************************************************ */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning RESULT_OK closes this screen; the request code is not checked.
		if (resultCode == RESULT_OK) this.close();
	}

	/* ************************************************
	 * Activity Lifecycle
	 * ************************************************ */

	@Override
	public void onPause() {
		super.onPause();

		//Register the app way into the background
		TheChurchApp.registerPause();

		// Leaving for anything other than this screen's own child screens releases the shared
		// player.
		if (!isShowingOverlay) {
			AudioPlayer.getInstance();
			AudioPlayer.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.hasPlayer() && this.getPlayer().hasPlaylist() && !isShowingOverlay) {
			updateDisplay();
			// If the player is idle, stopped or only initialized on return, the current track is
			// loaded again, and onPrepared then decides whether it starts.
			if((this.getPlayer().getState() == MediaPlayerState.Stopped) || (this.getPlayer().getState() == MediaPlayerState.Initialized) || (this.getPlayer().getState() == MediaPlayerState.Idle)) {
				this.getPlayer().playCurrentTrack();
			}
		}

		// Cleared after the check above, so returning from a child screen skips the redraw and
		// reload.
		isShowingOverlay = false;

		//Register coming back from the background
		TheChurchApp.registerResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistered so the singleton stops calling back into this destroyed activity;
		// applicationMightClose runs only when the activity is finishing.
		getPlayer().removeAudioPlayerChangedListener(this);
		if (this.isFinishing()) TheChurchApp.applicationMightClose();
	}

}
