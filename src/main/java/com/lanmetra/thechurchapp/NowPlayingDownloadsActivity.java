/*
 * Shows the current audio track's title, album art and download button above a list of in-progress
 * and completed downloads, where edit mode lets the user cancel or delete entries. The activity
 * registers with the AudioPlayer singleton in onCreate. It adds itself as a download listener
 * whenever a rebuilt list is non-empty, and removes both registrations in onDestroy. Byte and
 * remaining-time updates go to the adapter in place, while completion, cancel and error rebuild
 * the whole list. The adapter reports cancels and deletions back through its Listener, so the
 * download and edit buttons can be refreshed.
 */
package com.lanmetra.thechurchapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.widgets.BetterImageView;

import java.util.ArrayList;

public class NowPlayingDownloadsActivity extends ListActivity implements Download.DownloadListener<AudioTrack>, NowPlayingDownloadsAdapter.Listener, AudioPlayer.AudioPlayerChangedListener{
	private static final int LAYOUT = R.layout.now_playing_downloads;
	private static final int NOW_PLAYING_BUTTON = R.id.nowplaying_downloads_toggle_nowplaying;
	private static final int CLOSE_BUTTON = R.id.nowplaying_downloads_close;
	private static final int ALBUM_ART_IMAGE_VIEW = R.id.nowplaying_downloads_current_album_art;
	private static final String TAG = "NowPlayingDownloadsActivity";
	private static final int TITLE_TEXT_VIEW = R.id.nowplaying_downloads_current_track_title;
	private static final int DOWNLOAD_BUTTON = R.id.nowplaying_downloads_download_button;
	private static final int EDIT_BUTTON = R.id.nowplaying_downloads_edit;

	private NowPlayingDownloadsAdapter adapter;

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);

		// Passing zero for both animations makes the activity appear without a transition.
		overridePendingTransition(0, 0);

		setContentView(LAYOUT);

		// This runs before setupListView, so adapter is still null here. setupEditButtonVisibility
		// hides the edit button when there are no downloads, which is the same case in which
		// setupListView leaves adapter unset.
		configureContentForDisplay();

		// Forces the window to fill the screen in both directions, whatever size the theme would
		// give it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		setupListView();
		
		AudioPlayer.getInstance().addAudioPlayerChangedListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration made in onCreate. Removal of the download listener runs even if
		// setupListView never added it because the list was always empty.
		AudioPlayer.getInstance().removeAudioPlayerChangedListener(this);
		
		AudioTrackDownloadManager.getInstance().removeDownloadListener(this);
	}

	/**
	 * Of the player events, only onPrepared changes anything on this screen; the other callbacks
	 * are required by the interface and do nothing.
	 */
	@Override
	public void onBufferedChanged(int percent) {
		
	}
	
	@Override
	public void onErrored(AudioPlayer audioPlayer) {
				
	}

	@Override
	public void onPlaybackComplete(AudioPlayer audioPlayer) {
		
	}

	@Override
	public void onPositionChanged(int currentTime, int totalTime) {
		
	}

	@Override
	public void onSeekComplete(AudioPlayer audioPlayer) {
		
	}

	@Override
	public void onLocalAudioTrackDeleted(AudioTrack audioTrack, AudioPlayer audioPlayer) {
		
	}

	/**
	 * A newly prepared track can have a different title, art and download state. Rebuilding the
	 * list lets the adapter move its playing indicator to the new track.
	 */
	@Override
	public void onPrepared(AudioPlayer audioPlayer) {
		configureContentForDisplay();
		setupListView();
	}

	/**
	 * Rewires every button on each call. The track-specific views are updated only when a track is
	 * loaded; with no track, the previous title and art stay as they were.
	 */
	public void configureContentForDisplay() {
		setupCloseButton();
		setupNowPlayingButton();
		setupEditButton();
		setupEditButtonVisibility();

		AudioTrack track = AudioPlayer.getInstance().getCurrentAudioTrack();
		if (track != null) {
			downloadAlbumArt(track);
			setupDownloadButton(track);
			setupCurrentTitle(track);
		}
	}

	/**
	 * The adapter updates only rows it has already built and recorded for this track; the list is
	 * not rebuilt.
	 */
	@Override
	public void onProgressChanged(AudioTrack audioTrack, long currentDownloadTotal, long totalDownloadSize) {
		adapter.progressChanged(audioTrack, currentDownloadTotal, totalDownloadSize);
	}

	@Override
	public void onRemainingChanged(AudioTrack audioTrack, double currentMegabytes, double totalMegabytes, String remaining) {
		adapter.remainingChanged(audioTrack, currentMegabytes, totalMegabytes, remaining);
	}

	/**
	 * Rebuilding drops the canceled track, because it is neither in progress nor completed in the
	 * manager's lists any more.
	 */
	@Override
	public void onCancelComplete(AudioTrack audioTrack) {
		setupListView();
	}

	/**
	 * Rebuilding moves the track from an in-progress row to a completed row, since the adapter
	 * picks the row type from the downloaded file path.
	 */
	@Override
	public void onDownloadComplete(AudioTrack audioTrack, String filePath) {
		setupListView();
	}

	@Override
	public void onError(AudioTrack audioTrack, Exception exception) {
		Log.e(TAG, exception.toString());
		Toast.makeText(this, "Error downloading audio track: " + audioTrack.title, Toast.LENGTH_LONG).show();

		setupEditButtonVisibility();
		setupListView();
	}

	/**
	 * Called by the adapter after its cancel button is tapped. The download button reappears only
	 * if the canceled track is the one currently loaded in the player.
	 */
	@Override
	public void onDownloadCanceled(AudioTrack audioTrack) {
		AudioTrack track = AudioPlayer.getInstance().getCurrentAudioTrack();
		if (track != null && audioTrack != null && track.matches(audioTrack)) {
			setupDownloadButton(track);
		}
		
		setupEditButtonVisibility();
	}

	/**
	 * Called by the adapter after a completed download is deleted. When the deleted file belonged
	 * to the current track, the player is told that its local copy is gone.
	 */
	@Override
	public void onItemRemoved(AudioTrack audioTrack) {
		
		AudioTrack track = AudioPlayer.getInstance().getCurrentAudioTrack();
		if (track != null && audioTrack != null && track.matches(audioTrack)) {
			setupDownloadButton(track);
			updateAudioPlayerIfNecessary(track);
		}
		
		setupEditButtonVisibility();
	}

	/**
	 * Reads the current track again from the player. The only caller has just checked that this
	 * track matches it.
	 */
	private void updateAudioPlayerIfNecessary(AudioTrack track) {
		AudioTrack currentTrack = AudioPlayer.getInstance().getCurrentAudioTrack();
		if (currentTrack.matches(track)) {
			AudioPlayer.getInstance().localFileHasBeenDeleted(track);
		}
	}

	/**
	 * In-progress downloads come first, then completed ones. For example, one active and two
	 * finished downloads give row 0 in progress and rows 1 and 2 completed. The edit state is
	 * copied from the old adapter, so a rebuild in the middle of editing keeps the delete and
	 * cancel buttons showing. An empty list hides the view but keeps the old adapter.
	 */
	private void setupListView() {
		ArrayList<AudioTrack> downloads = new ArrayList<AudioTrack>();
		downloads.addAll(AudioTrackDownloadManager.getInstance().getInProgressAudioTrackDownloads());
		downloads.addAll(AudioTrackDownloadManager.getInstance().getCompletedAudioTrackDownloads());

		ListView listView = getListView();
		if (downloads.size() > 0) {
			boolean wasEditing = adapter == null ? false : adapter.isEditing();
			adapter = new NowPlayingDownloadsAdapter(this, downloads, this);
			adapter.setEditMode(wasEditing);

			setListAdapter(adapter);

			AudioTrackDownloadManager.getInstance().addDownloadListener(this);
			
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private void setupCloseButton() {
		ImageButton close = (ImageButton) findViewById(CLOSE_BUTTON);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				close();
			}
		});
	}

	private void setupNowPlayingButton() {
		Button nowPlaying = (Button) findViewById(NOW_PLAYING_BUTTON);
		nowPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				back();
			}
		});
	}

	private void setupEditButton() {
		final Button edit = (Button) findViewById(EDIT_BUTTON);

		// The click handler reads activity.adapter when it is clicked, not when it is set up, so
		// it acts on whichever adapter the latest setupListView installed.
		final NowPlayingDownloadsActivity activity = this;
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (activity.adapter.isEditing()) {
					activity.adapter.setEditMode(false);
					edit.setText("Edit");
				} else {
					activity.adapter.setEditMode(true);
					edit.setText("Done");
				}
			}
		});
	}

	private void setupEditButtonVisibility() {
		Button edit = (Button) findViewById(EDIT_BUTTON);
		
		boolean isDownloading = AudioTrackDownloadManager.getInstance().hasInProgressAudioTrackDownloads();
		boolean hasDownloads = AudioTrackDownloadManager.getInstance().hasCompletedAudioTrackDownloads();
		
		// Editing is offered whenever at least one download is in progress or completed.
		edit.setVisibility(isDownloading || hasDownloads ? View.VISIBLE : View.GONE);
	}

	/**
	 * When this activity is hosted inside a parent activity, the result must be set on the parent
	 * for it to reach the caller.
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
	
	private void downloadAlbumArt(AudioTrack track) {
		// A null or empty album art URL leaves the image view untouched.
		if (track.albumArtUrl != null && !track.albumArtUrl.toString().equals("")) {
			BetterImageView imageView = (BetterImageView)findViewById(NowPlayingDownloadsActivity.ALBUM_ART_IMAGE_VIEW);
			ImageLoader imageLoader = ((TheChurchApp)getApplicationContext()).getImageLoader();
			imageLoader.load(imageView, track.albumArtUrl.toString(), false, false);
		}
	}
	
	private void setupDownloadButton(final AudioTrack track) { 
		ImageButton downloadButton = (ImageButton)findViewById(NowPlayingDownloadsActivity.DOWNLOAD_BUTTON);
		
		final ImageButton downloadButton2 = downloadButton;
		
		// The button is shown only for a track that is neither downloading nor already downloaded.
		boolean isAlreadyDownloading = AudioTrackDownloadManager.getInstance().isAlreadyDownloading(track.getAudioSource());
		boolean isAlreadyDownloaded = AudioTrackDownloadManager.getInstance().hasDownloadedAudioTrack(track);
		
		boolean isDownloadingOrDownloaded = (isAlreadyDownloading || isAlreadyDownloaded);		
		downloadButton.setVisibility(isDownloadingOrDownloaded ? View.GONE : View.VISIBLE);
		
		final NowPlayingDownloadsActivity activity = this;
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View v) {
            	// Hides the button at once, before the manager reports anything, so a second tap
            	// cannot start the same download again.
            	downloadButton2.setVisibility(View.GONE);
            	downloadAudioTrack(track);
            	
            	activity.setupEditButtonVisibility();
            }
		});
	}
	
	private void setupCurrentTitle(AudioTrack track) {
		TextView titleView = (TextView)findViewById(TITLE_TEXT_VIEW);
		titleView.setText(track.title);
	}

	private void back() {
		finishWithResult(RESULT_CANCELED);
	}

	private void close() {
		finishWithResult(RESULT_OK);
	}
	
	/**
	 * With no writable external storage, nothing is started and a toast explains why. The list is
	 * rebuilt only when the manager reports that the download began.
	 */
	private void downloadAudioTrack(AudioTrack audioTrack) {
		if (!AudioTrackDownloadManager.getInstance().isExternalStorageAvailable()) {
			Toast.makeText(this, "Could not download file, external storage is not writable", Toast.LENGTH_LONG).show();
		} else {
			if (AudioTrackDownloadManager.getInstance().downloadAudioTrack(audioTrack, this)) {
				setupListView();
			}
		}
	}
}
