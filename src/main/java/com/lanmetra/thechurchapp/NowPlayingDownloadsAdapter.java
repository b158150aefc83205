/*
 * Renders each track either as an in-progress row, with a cancel button, progress bar and
 * remaining text, or as a completed row, with a playing indicator, delete button and tap-to-play.
 * The row type depends on whether the track's downloaded file path is empty. Every row built is
 * recorded in currentDownloadViews by track, so later progress and remaining-time callbacks can
 * reach its views without rebuilding the list. Edit mode shows the cancel and delete controls and
 * hides the playing indicator. Cancel and delete remove the item here and then notify the
 * Listener.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

public class NowPlayingDownloadsAdapter extends ArrayAdapter<AudioTrack> {
	/**
	 * The owning activity implements this. Both calls come after the track has been removed from
	 * the adapter and before notifyDataSetChanged.
	 */
	public interface Listener {
		public void onDownloadCanceled(AudioTrack audioTrack);
		public void onItemRemoved(AudioTrack audioTrack);
	}
	
	private static final int CURRENT_DOWNLOAD_LAYOUT = R.layout.now_playing_downloads_currently_downloading_row;
    private static final int CURRENT_DOWNLOAD_CONTAINER = R.id.nowplaying_downloads_current_download_container;
    private static final int CURRENT_DOWNLOAD_TITLE = R.id.nowplaying_downloads_current_download_title;
    private static final int CURRENT_DOWNLOAD_CANCEL_CONTAINER = R.id.nowplaying_downloads_current_download_cancel_container;
    private static final int CURRENT_DOWNLOAD_CANCEL_BUTTON = R.id.nowplaying_downloads_current_download_cancel;
	private static final int CURRENT_DOWNLOAD_PROGRESS = R.id.nowplaying_downloads_current_download_progress;
	private static final int CURRENT_DOWNLOAD_REMAINING = R.id.nowplaying_downloads_current_download_remaining;

	private static final int COMPLETED_DOWNLOAD_LAYOUT = R.layout.now_playing_downloads_downloaded_row;
	private static final int COMPLETED_DOWNLOAD_CONTAINER = R.id.nowplaying_downloads_downloaded_container;
	private static final int COMPLETED_DOWNLOAD_TITLE = R.id.nowplaying_downloads_downloaded_title;
	private static final int COMPLETED_DOWNLOAD_PLAYING_INDICATOR = R.id.nowplaying_downloads_downloaded_playing_indicator;
	private static final int COMPLETED_DOWNLOAD_LISTEN_PROGRESS_INDICATOR = R.id.nowplaying_downloads_downloaded_listen_progress_indicator;
	private static final int COMPLETED_DOWNLOAD_DELETE_BUTTON = R.id.nowplaying_downloads_downloaded_delete;

	private static final String TAG = "NowPlayingDownloadsAdapter";

	private static final String CURRENT_DOWNLOAD_REMAINING_FORMAT = "%.2fMB of %.2fMB. %s remaining";

	/**
	 * The Handler is bound to the looper of the thread that constructs the adapter. Remaining-time
	 * text is therefore set on that thread, whichever thread calls remainingChanged.
	 */
	private final Handler currentDownloadProgressHandler = new Handler();

	/**
	 * The map is keyed by AudioTrack, so lookups rely on that type's equals and hashCode. Entries
	 * are never removed; building a new row for the same track replaces the stored container.
	 */
	private HashMap<AudioTrack, ViewGroup> currentDownloadViews = new HashMap<AudioTrack, ViewGroup>();
	private boolean isInEditMode = false;
	private Listener listener = null;

	public NowPlayingDownloadsAdapter(final Context context, final List<AudioTrack> audioTracks, Listener listener) {
		// getView inflates its own layouts, so the resource passed to the superclass is never used
		// to draw rows.
		super(context, CURRENT_DOWNLOAD_LAYOUT, audioTracks);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		AudioTrack audioTrack = getItem(position);
		return getDownloadView(audioTrack, convertView, position);
	}

	/**
	 * Sizes are cast from long to int for the ProgressBar, and the maximum is set before the
	 * progress. For example, 5,000,000 of 20,000,000 bytes fills a quarter of the bar. Completed
	 * rows are in the map too but contain no progress bar, which is why the null check is needed.
	 */
	public void progressChanged(AudioTrack audioTrack, long currentDownloadTotal, long totalDownloadSize) {
		if (currentDownloadViews.containsKey(audioTrack)) {
			ViewGroup container = currentDownloadViews.get(audioTrack);

			ProgressBar progress = (ProgressBar) container.findViewById(CURRENT_DOWNLOAD_PROGRESS);
			if (progress != null) {
				progress.setMax((int) totalDownloadSize);
				progress.setProgress((int) currentDownloadTotal);
			}
		}
	}

	/**
	 * Formatting and setting the text are deferred to the Handler's thread through a posted
	 * Runnable.
	 */
	public void remainingChanged(final AudioTrack audioTrack, final double currentMegabytes, final double totalMegabytes, final String remaining) {
		if (currentDownloadViews.containsKey(audioTrack)) {
			ViewGroup container = currentDownloadViews.get(audioTrack);

			final ViewGroup container2 = container;
			Runnable r = getRemainingChangedRunnable(container2, currentMegabytes, totalMegabytes, remaining);
			currentDownloadProgressHandler.post(r);
		}
	}
	
	public boolean isEditing() {
		return isInEditMode;
	}
	
	/**
	 * Notifying the change makes the list rebuild its visible rows, so cancel, delete and
	 * playing-indicator visibility follow the new mode.
	 */
	public void setEditMode(final boolean isEditing) {
		isInEditMode = isEditing;
		notifyDataSetChanged();
	}

	/**
	 * The position is captured when the row is bound. Tapping the row plays its track only if the
	 * track differs from the current one or nothing is loaded, then redraws the rows to move the
	 * indicator.
	 */
	private View.OnClickListener getOnClickListener(final int position, final View view) {
		final NowPlayingDownloadsAdapter adapter = this;
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AudioTrack item = adapter.getItem(position);

				AudioTrack currentTrack = AudioPlayer.getInstance().getCurrentAudioTrack();

				boolean isDifferent = currentTrack == null || !currentTrack.matches(item);
				if (isDifferent) {
					AudioPlayer.getInstance().play(item);

					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * An empty downloaded path means the file is not on disk yet, so the track gets an in-progress
	 * row. Any other path gets a completed row.
	 */
	private View getDownloadView(final AudioTrack audioTrack, final View convertView, final int position) {
		return audioTrack.getDownloadedFilePath().equals("") ? 
				getCurrentDownloadView(audioTrack, convertView, position) : 
				getCompletedDownloadView(audioTrack, convertView, position);
	}
	
	private void setupNowPlayingIndicator(final AudioTrack audioTrack, ViewGroup container) {
		AudioTrack currentlyPlayingTrack = AudioPlayer.getInstance().getCurrentAudioTrack();

		ImageView playingIndicator = (ImageView) container.findViewById(COMPLETED_DOWNLOAD_PLAYING_INDICATOR);
		// The indicator is hidden while editing, even on the row for the current track.
		if (currentlyPlayingTrack != null && currentlyPlayingTrack.matches(audioTrack) && !isInEditMode) {
			playingIndicator.setVisibility(View.VISIBLE);
		} else {
			playingIndicator.setVisibility(View.GONE);
		}
	}
	
	private void setupProgressIndicator(AudioTrack audioTrack, ViewGroup container) {
		AudioPlayer player = AudioPlayer.getInstance();
		AudioTrack currentlyPlayingTrack = player.getCurrentAudioTrack();

		ImageView progressIndicator = (ImageView) container.findViewById(COMPLETED_DOWNLOAD_LISTEN_PROGRESS_INDICATOR);

	}
	
	/**
	 * Cancels by audio source rather than by track. The button's listener is swapped for one that
	 * does nothing, so further taps on the same button do not cancel again.
	 */
	private View.OnClickListener getCancelButtonOnClickListener(final Button cancelButton, final int position) {
		final NowPlayingDownloadsAdapter adapter = this;
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AudioTrack audioTrack = adapter.getItem(position);
	
				AudioTrackDownloadManager.getInstance().cancel(audioTrack.getAudioSource());
	
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	
				adapter.remove(audioTrack);
				adapter.listener.onDownloadCanceled(audioTrack);
				adapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Deletes the stored file through the manager before removing the row and telling the
	 * Listener.
	 */
	private View.OnClickListener getDeleteButtonOnClickListener(final int position) {
		final NowPlayingDownloadsAdapter adapter = this;
		return new View.OnClickListener() {
			@Override
			public void onClick(final View ignore) {
				AudioTrack audioTrack = adapter.getItem(position);

				AudioTrackDownloadManager.getInstance().delete(audioTrack);

				adapter.remove(audioTrack);
				adapter.listener.onItemRemoved(audioTrack);
				adapter.notifyDataSetChanged();
			}
		};
	}
	
	private void setupCancelButton(final ViewGroup container, final int position) {
		ViewGroup cancelButtonContainer = (ViewGroup) container.findViewById(CURRENT_DOWNLOAD_CANCEL_CONTAINER);

		final Button cancelButton = (Button) cancelButtonContainer.findViewById(CURRENT_DOWNLOAD_CANCEL_BUTTON);

		// The cancel control appears only in edit mode.
		cancelButtonContainer.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);

		cancelButton.setOnClickListener(getCancelButtonOnClickListener(cancelButton, position));
	}
	
	private void setupDeleteButton(final ViewGroup container, final int position) {
		Button deleteButton = (Button) container.findViewById(COMPLETED_DOWNLOAD_DELETE_BUTTON);

		deleteButton.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(getDeleteButtonOnClickListener(position));
	}
	
	private View getCompletedDownloadView(final AudioTrack audioTrack, final View convertView, final int position) {
		// A fresh row is always inflated and convertView is ignored, so every getView call builds
		// new views and a new map entry.
		View row = ViewUtil.inflate(COMPLETED_DOWNLOAD_LAYOUT, null, getContext());
		ViewGroup container = (ViewGroup) row.findViewById(COMPLETED_DOWNLOAD_CONTAINER);

		// set title
		TextView title = (TextView) container.findViewById(COMPLETED_DOWNLOAD_TITLE);
		title.setText(audioTrack.title);

		// configure for playing
		setupNowPlayingIndicator(audioTrack, container);
		
		// configure progress indicator
		setupProgressIndicator(audioTrack, container);
		
		// setup delete button
		setupDeleteButton(container, position);

		// add to lookup
		currentDownloadViews.put(audioTrack, container);

		// Set click listener
		row.setOnClickListener(getOnClickListener(position, row));

		return row;
	}

	private View getCurrentDownloadView(final AudioTrack audioTrack, final View convertView, final int position) {
		View row = ViewUtil.inflate(CURRENT_DOWNLOAD_LAYOUT, null, getContext());
		ViewGroup container = (ViewGroup) row.findViewById(CURRENT_DOWNLOAD_CONTAINER);

		// Set title
		TextView title = (TextView) container.findViewById(CURRENT_DOWNLOAD_TITLE);
		title.setText(audioTrack.title);

		setupCancelButton(container, position);

		currentDownloadViews.put(audioTrack, container);

		return row;
	}

	/**
	 * For example, 1.5, 10.0 and "2 min" give "1.50MB of 10.00MB. 2 min remaining". String.format
	 * uses the default locale, so the decimal separator can differ from a dot.
	 */
	private void updateRemaining(final ViewGroup container, final double currentMegabytes, final double totalMegabytes, String remaining) {
		TextView remainingTextView = (TextView) container.findViewById(CURRENT_DOWNLOAD_REMAINING);
		String remainingString = String.format(CURRENT_DOWNLOAD_REMAINING_FORMAT, currentMegabytes, totalMegabytes, remaining);
		remainingTextView.setText(remainingString);
	}

	private Runnable getRemainingChangedRunnable(final ViewGroup container, final double currentMegabytes, final double totalMegabytes, final String remaining) {
		return new Runnable() {
			@Override
			public void run() {
				updateRemaining(container, currentMegabytes, totalMegabytes, remaining);
			}
		};
	}
}
