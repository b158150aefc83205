package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

/**
 * An adapter to display the items in the playlist.
 */
public class NowPlayingPlaylistAdapter extends ArrayAdapter<AudioTrack>
	{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Static Constants
	///////////////////////////////////////////////////////////////////////////////////////////////

	/** The Constant TAG. */
	private static final String TAG = "NowPlayingPlaylistAdapter";

	/** The Constant LAYOUT. */
	private static final int LAYOUT = R.layout.now_playing_playlist_row;

	/** The Constant TRACK_NUMBER. */
	private static final int TRACK_NUMBER = R.id.row_track_number;

	/** The Constant TRACK_TITLE. */
	private static final int TRACK_TITLE = R.id.row_track_title;

	/** The Constant PLAYING_INDICATOR. */
	private static final int PLAYING_INDICATOR = R.id.row_playing_indicator;

	/**
	 * Instantiates a new now playing playlist adapter.
	 * 
	 * @param context
	 *            the context
	 * @param playlist
	 *            the playlist
	 */
	public NowPlayingPlaylistAdapter(Context context, List<AudioTrack> playlist)
		{
		// The list passed in is the one this adapter displays; rows are numbered by their position
		// in it.
		super(context, LAYOUT, playlist);
		}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup) */
	public View getView(int position, View reusableView, ViewGroup parent)
		{
		// Each row must reset the track number, title, click listener and playing indicator,
		// because a recycled view still carries the values from the row it last showed.
		AudioTrack audioTrack = getItem(position);

		reusableView = inflateNewViewIfNecessary(reusableView);
		// The listener is replaced on every bind so that a recycled row never keeps the position
		// of the row it showed before.
		reusableView.setOnClickListener(getOnClickListener(position, reusableView));

		int selectedPosition = AudioPlayer.getInstance().getPlaylistPosition();

		// Positions start at zero but are shown from one, so position 0 is shown as "1".
		setTrackNumber(reusableView, Integer.toString(position + 1));
		setTrackTitle(reusableView, audioTrack.title);
		// The indicator is set on every row, to VISIBLE or GONE, so recycled rows do not keep a
		// stale indicator.
		setDisclosureIndicator(position, selectedPosition, reusableView);

		return reusableView;
		}

	/**
	 * Sets the disclosure indicator.
	 * 
	 * @param position
	 *            the position
	 * @param selectedPosition
	 *            the selected position
	 * @param reusableView
	 *            the reusable view
	 */
	private void setDisclosureIndicator(int position, int selectedPosition, View reusableView)
		{
		// Only the row whose position equals the player's current playlist position shows the
		// indicator.
		int visibility = (position == selectedPosition) ? View.VISIBLE : View.GONE;

		final ImageView disclosureIndicator = (ImageView) reusableView.findViewById(PLAYING_INDICATOR);
		disclosureIndicator.setVisibility(visibility);
		}

	/**
	 * Inflate new view if necessary.
	 * 
	 * @param view
	 *            the view
	 * @return the view
	 */
	private View inflateNewViewIfNecessary(View view)
		{
		if (view == null)
			{
			view = ViewUtil.inflate(LAYOUT, null, getContext());
			}
		return view;
		}

	/**
	 * Sets the track number.
	 * 
	 * @param view
	 *            the view
	 * @param trackNumberText
	 *            the track number text
	 */
	private void setTrackNumber(View view, String trackNumberText)
		{
		final TextView trackNumber = (TextView) view.findViewById(TRACK_NUMBER);
		trackNumber.setText(trackNumberText.toLowerCase());
		}

	/**
	 * Sets the track title.
	 * 
	 * @param view
	 *            the view
	 * @param trackTitleText
	 *            the track title text
	 */
	private void setTrackTitle(View view, String trackTitleText)
		{
		final TextView trackTitle = (TextView) view.findViewById(TRACK_TITLE);
		trackTitle.setText(trackTitleText);
		}

	/**
	 * Gets the on click listener.
	 * 
	 * @param position
	 *            the position of the item in the list
	 * @param view
	 *            the view
	 * @return the on click listener
	 */
	private View.OnClickListener getOnClickListener(final int position, final View view)
		{
		final NowPlayingPlaylistAdapter adapter = this;

		return new View.OnClickListener()
			{
				public void onClick(View v)
					{
					// The player's playlist is read again at click time, because it may have
					// changed since this row was bound.
					List<AudioTrack> playlist = AudioPlayer.getInstance().getPlaylist();

					AudioTrack currentAudioTrack = AudioPlayer.getInstance().getCurrentAudioTrack();
					// A stale position beyond the current playlist is ignored instead of throwing.
					if (playlist.size() > position)
						{
						AudioTrack clickedAudioTrack = playlist.get(position);
						// Clicking the track that is already current does nothing, so playback is
						// not restarted.
						if (!clickedAudioTrack.matches(currentAudioTrack))
							{
							AudioPlayer.getInstance().startPlaylistAtPosition(position);
							// The list is redrawn so that the playing indicator moves to the newly
							// started row.
							adapter.notifyDataSetChanged();
							}
						}
					}
			};
		}
	}
