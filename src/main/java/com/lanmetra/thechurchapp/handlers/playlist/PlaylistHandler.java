/*
 * Takes an audio or video playlist and either hands it to the shared MediaItem player or downloads
 * its items. navigate chooses between two paths: loading in the background for the download
 * command or background mode, or opening MediaActivity. loadData is guarded by dataState. It then
 * either fetches the feed or uses the playlist already in hand, ending in FeedLoaded, loadPlayer
 * or download. loadPlayer passes the playlist, start index and video flag to MediaItem, then
 * clears the handler's playlist and feed URI. Parceling writes the autoPlay byte and then the
 * handler as JSON, and reading follows the same order.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaActivity;
import com.lanmetra.thechurchapp.media.MediaFragment;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class PlaylistHandler extends NavigationHandler {

	protected HandlerFragment fragment = null;
	@Expose
	public String mode;
	@Expose
	public ArrayList<PlaylistItem> playlist;
	
	/**
	 * -1 means no index was given, so getOriginalPlaylistPosition falls back to parsing the
	 * handler name.
	 */
	@Expose
	@SerializedName("selectedIndex")
	public int playlistPosition = -1;
	public boolean requestsVideo;

	/**
	 * Set to true by loadData and carried across parceling.
	 */
	public boolean autoPlay = false;

	private static final String TAG = "PlaylistHandler";
	private static final String COMMAND_DOWNLOAD = "download";
	private static final String MODE_BACKGROUND = "background";

	public PlaylistHandler() {
		super();
	}
	
	public PlaylistHandler(HandlerType type) {
		this.type = type;
	}

	public static PlaylistHandler createHandlerForLoadedPlaylist() {
		String modePath = MediaItem.getInstance().preferVideo ? "video" : "audio";
		// The handler name is "video" or "audio" depending on the player's preference. The cast
		// assumes CreateHandler returns a PlaylistHandler for those names.
		return (PlaylistHandler) NavigationHandler.CreateHandler(modePath, (Uri) null);
	}
	
	/**
	 * This method returns the ID index for the audio or video 
	 * that corresponds to the id passed into the audio playlist url. 
	 * @return ID index for the audio or video that corresponds to the id passed into the audio playlist url.
	 */
	private int getOriginalPlaylistPosition() {
		// if using the newer method using a the playlist param "selectedIndex", then just return that value.
		if(playlistPosition >= 0)
			return playlistPosition;
		
		// otherwise try using the backwards-compatibility method of getting the id from the navPath
		final int backwardsOffset = 0;
		// Example: a handler name of "audio 3" splits on spaces to give "3", which is parsed as
		// position 3. A name of "audio" with no second token stays at 0.
		int position = backwardsOffset;
		
		String navPath = this.getHandlerName();
		if (navPath != null && !navPath.equals("")) {
			String[] navPathItems = navPath.split(" ");
			if (navPathItems != null && navPathItems.length > 1) {
				String id = navPathItems[1].trim();
				position = LangUtil.parseInt(id);
			}
		}
		return position;
	}
	
	private void loadPlayer()
	{
		MediaItem mediaItem = MediaItem.getInstance();
		
		if(mediaItem == null)
			return;
		
		boolean autoPlay = true;
		
		// Uses |= so the flag stays true once set; a PlayVideo handler always requests video.
		requestsVideo |= this.type == HandlerType.PlayVideo;
		
		if (playlist == null) {
			// If the handler has no playlist but the player already holds one, the current
			// playback is left untouched.
			if (StringUtils.isNotEmpty(MediaItem.getInstance().getPlaylist())) {
				return;
			}

			// Otherwise the saved playlist is restored with its track index and video flag.
			// autoPlay is set to false so the restored list is not started automatically.
			this.playlist = MediaItem.getInstance().loadSavedPlaylist();
			if (StringUtils.isNotEmpty(this.playlist)) {
				this.playlistPosition = mediaItem.getSavedTrackIndex();
				this.requestsVideo = mediaItem.wasSavedWithVideo();
				
				// A single restored item that has no sharing data gets the saved data for the
				// audio player.
				if (this.playlist.size() == 1 && this.playlist.get(0).sharingData == null)
					this.playlist.get(0).sharingData = PlaylistLibrary.getSavedSharingData("SharingDataAudioPlayer");
				
				autoPlay = false;
			}
		}
		
		mediaItem.playWhenReady = autoPlay;
		mediaItem.setPlaylistAndPlay(playlist, this.playlistPosition, requestsVideo);
		
		mediaItem.reshuffle();
		
		// Once the list is handed to MediaItem, the handler drops its playlist and feed URI, so
		// the player holds the only copy.
		playlist = null;
		this.feedUri = null;
	}

	@Override
	public Class<?> getTargetActivityClass() {
		return MediaActivity.class;
	}

	@Override
	public FeedParser getParser() {
		return new PlaylistParser();
	}
	
	@Override
	public void FeedLoadError(Exception exception) {
		super.FeedLoadError(exception);
		// A feed failure stops and clears the player, then shows a generic error toast.
		MediaItem.getInstance().stopAndClear();
		
		AppUtil.showAppToast(TheChurchApp.getAppContext().getResources().getString(R.string.error_default_title));
	}

	@Override
	public void FeedLoaded(String parsedFeedResult, int statusCode, Map<String, String> responseHeaders, boolean servedFromCache) {
		// A playlist that is already present needs no parsing, so the feed result only marks the
		// handler as complete.
		if (playlist != null) {
			this.dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE;
		} else {
			super.FeedLoaded(parsedFeedResult, statusCode, responseHeaders, servedFromCache);
			// playlist is checked again after the superclass has handled the result; items are
			// downloaded only under the download command.
			if (COMMAND_DOWNLOAD.equals(this.command) && playlist != null) {
				download();
			} else {
				// Clears the loading flag that loadData set before the fetch, then notifies
				// listeners.
				MediaItem.getInstance().isLoadingPlaylist = false;
				MediaItem.getInstance().notifyChange();
				loadPlayer();
			}
		}
	}

	@Override
	public void navigate(Context sender, int requestCode,
			int navSourceDisplayStyle) {
		// The background path needs something to load, either a feed source or a playlist already
		// present. Otherwise the player activity opens with a transparent header.
		if ((COMMAND_DOWNLOAD.equals(this.command) || MODE_BACKGROUND.equals(this.mode))
				&& (getFeedSource() != null || playlist != null)) {
			loadData();
		} else {
			// go to the player activity
			this.topBarStyle = HeaderStyle.TRANSPARENT;
			super.navigate(sender, requestCode, navSourceDisplayStyle);
		}

	}

	private void download() {
		if (playlist != null) {
			AnalyticsTracker.INSTANCE.logEvent("download_started_from_playlist_command", null);
			for (PlaylistItem item : playlist) {
				PlaylistLibrary.downloadItem(item);
			}
		}
	}

	@Override
	public Intent getIntent(Context sender) {

		Intent result = super.getIntent(sender);

		// An existing player activity is brought forward rather than a second one being stacked.
		result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		return result;
	}

	@Override
	public boolean loadData() {
		// A download in progress or finished is not restarted, and a failed one reports false.
		if (this.dataState == ActionHandler.DataState.DOWNLOADING || this.dataState == ActionHandler.DataState.DOWNLOAD_COMPLETE) {
			// already downloading or downloaded
		} else if (this.dataState == ActionHandler.DataState.DOWNLOAD_FAILED) {
			return false;
		} else {
			this.autoPlay = true;
			this.playlistPosition = this.getOriginalPlaylistPosition();
			if (this.feedUri != null) {
				// Only a plain play request, with no command, stops current playback and shows the
				// loading state while the feed is fetched.
				if (this.command == null) {
					MediaItem.getInstance().stopAndReset();
					MediaItem.getInstance().isLoadingPlaylist = true;
					MediaItem.getInstance().notifyChange();
				}
				loadData(this.feedUri.toString());
			} else {
				// With no feed URI, the playlist in hand is used right away and the handler is
				// marked complete.
				this.dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE;
				if (COMMAND_DOWNLOAD.equals(this.command) && playlist != null) {
					download();
				} else {
					loadPlayer();
					HandlerFragment fragment = this.getFragment();
					// The fragment is refreshed only if its view exists.
					if (fragment != null && fragment.getView() != null) {
						fragment.initializeContent();
					}
				}
			}
		}
		return true;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
        // autoPlay is written as a byte before the JSON, and readFromParcel must read it in that
        // same position after the superclass data.
        byte autoPlayByte = (byte) (this.autoPlay ? 1 : 0);
        parcel.writeByte(autoPlayByte);
		parcel.writeString(this.toJson());
	}

	@Override
	public void resetFragment() {
		this.fragment = null;
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		byte autoPlayByte = parcel.readByte();
		this.autoPlay = autoPlayByte == 1;
		String json = parcel.readString();
		this.safeParseJson(json);
	}

	@Override
	public HandlerFragment getFragment() {

		if (this.fragment == null) {
			// A MediaFragment is created lazily and reused until resetFragment clears it.
			MediaFragment mediaFragment = new MediaFragment(this);
			fragment = mediaFragment;
		}

		return this.fragment;
	}
}
