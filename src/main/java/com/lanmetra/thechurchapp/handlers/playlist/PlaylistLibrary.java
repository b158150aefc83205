/*
 * Keeps an offline library of playlist items (downloaded audio tracks plus album art), saved as
 * Base64-encoded JSON in shared preferences and mirrored in a map keyed by audio URL. Static
 * methods change the shared list, and notifyLibraryChanged rebuilds the map from it, so map
 * lookups see an item only after that rebuild. One instance, created when the class loads,
 * restores saved state, registers with MediaItem for playback events and receives every
 * DownloadManager callback, where it updates item state and sends a local broadcast keyed by audio
 * URL. Unfinished, failed or empty downloads are retried 30 seconds after creation, and retries
 * keep being pushed back while a one-time migration of legacy file paths runs in the background.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class PlaylistLibrary implements DownloadManager.DownloadListener,
							 MediaItem.PlaybackListener
{
	private static final String TAG = "PlaylistLibrary";
	/**
	 * Preference key under which the whole library is stored as Base64 text by saveState and read
	 * back by restoreState.
	 */
	private static final String MEDIA_LIBRARY_FILE_NAME = "AudioTrackDownloadManager";
	private static final String PLAYLIST_ITEM_DOWNLOAD_DIR_NAME = "AudioTrack";
	/**
	 * Preference flag set once legacy paths are migrated or none are found; while it is unset,
	 * checkAndMigrateMediaDownloads checks again on each call.
	 */
	private static final String PLAYLIST_ITEM_MIGRATION_COMPLETED_KEY = "TCA_3_3_7_AUDIOTRACK_MIGRATION_COMPLETED";
	/**
	 * Delay in milliseconds (30 s) used both for the first restart after construction and for each
	 * retry while restarts are suppressed.
	 */
	private static final long RESTART_DOWNLOAD_DELAY = 30000L;
	public static final String EVENT_TAG = "mediaDownloadEvent";
	public static final String DOWNLOAD_KEY = "downloadKey";
	public static final String SHARING_KEY_ITEM = "SharingDataTrack";
	public static final String SHARING_KEY_MEDIA_PLAYER = "SharingDataAudioPlayer";
	/**
	 * Lookup from audio URL string to item, rebuilt from playlistItems by notifyLibraryChanged;
	 * between a list change and that call it can still hold removed items or lack new ones.
	 */
	private static HashMap<String, PlaylistItem> itemMap = new HashMap<>();
	/**
	 * Ordered library contents and the order saveState persists; new downloads are inserted at
	 * index 0.
	 */
	private static ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
	private static ArrayList<Listener> listeners = new ArrayList<>();
	/**
	 * True while migration runs, so restartDownloads reschedules itself instead of touching
	 * download files.
	 */
	private static boolean restartDownloadsSuppressed = false;
	/**
	 * Created eagerly, so the constructor (and restoreState) runs the first time the class is
	 * initialised.
	 */
	private static PlaylistLibrary instance = new PlaylistLibrary();
	/**
	 * Time of the last saveState, used by onPositionChanged to save at most once per 10 seconds; 0
	 * lets the next position update save at once.
	 */
	private long lastStateSavedTimestamp = 0;

	public interface Listener
	{
		void onLibraryChanged();
		void onItemUpdated(PlaylistItem playlistItem);
	}

	private PlaylistLibrary()
	{
		restoreState();
		MediaItem.registerListener(this, true);

		// A Handler created without a looper binds to the calling thread's Looper, so the class
		// must first be used on a thread that has one.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				restartDownloads();
			}
		}, RESTART_DOWNLOAD_DELAY);
	}

	public static void addListener(Listener listener)
	{
		// Duplicate registrations are ignored, so each listener gets one call per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * newIndex applies to the list after removal: moving 0 to 2 in [A, B, C] removes A and gives
	 * [B, C, A]. Only the order changes, so the URL map needs no rebuild.
	 */
	public static void moveItem(int oldIndex, int newIndex)
	{
		PlaylistItem item = playlistItems.remove(oldIndex);
		playlistItems.add(newIndex, item);
		saveState();
	}

	/**
	 * Items still downloading are cancelled first; items in a finished, failed or deleted state
	 * are removed from the list, broadcast, and have their audio and art files deleted. Other
	 * states fall through the switch with no effect, and removal is skipped if the item's URL is
	 * not in itemMap.
	 */
	public static void deleteItem(final PlaylistItem playlistItem, boolean suppressNotify)
	{
		switch (playlistItem.downloadState)
		{
			case DOWNLOAD_PENDING:
			case DOWNLOAD_IN_PROGRESS:
				// A true result leaves removal to onDownloadCancelled, which marks the item
				// DELETED and calls back into this method; a false result forces the DELETED path
				// directly here.
				if (!DownloadManager.cancelDownload(NetUtil.urlOrDefault(playlistItem.getAudioUrl(), null)))
				{
					playlistItem.downloadState = PlaylistItem.DownloadState.DELETED;
					deleteItem(playlistItem, suppressNotify); // recursive call to delete this item, since the DELETED state has been set
				}
				break;
			case DOWNLOAD_COMPLETE:
			case DOWNLOAD_FAILED:
			case DELETED:
				String playlistItemKey = getItemKey(playlistItem);
				if (itemMap.containsKey(playlistItemKey))
				{
					playlistItems.remove(playlistItem);
					MediaItem.getInstance().onLocalItemDeleted(playlistItem);

					// With suppressNotify set, neither the map nor the saved state is refreshed,
					// so a caller deleting several items must call notifyLibraryChanged and
					// saveState afterwards.
					if (!suppressNotify)
					{
						notifyLibraryChanged();
						saveState();
					}

					instance.broadcastState(playlistItem);
					removeSavedSharingData(getSharingDataKey(playlistItem));

					AssetUtil.deleteFile(playlistItem.downloadedFilePath);
					AssetUtil.deleteFile(playlistItem.getAudioMediaItemImageDownloadPath());

					playlistItem.clearOfflineData();
				}
				break;
		}
	}

	private void broadcastState(PlaylistItem playlistItem)
	{
		Intent broadcastedIntent = new Intent(EVENT_TAG);
		// Receivers tell items apart by the audio URL string in the DOWNLOAD_KEY extra.
		broadcastedIntent.putExtra(DOWNLOAD_KEY, playlistItem.getAudioUrlString());

		LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(broadcastedIntent);
	}

	/**
	 * Runs only while the completion flag is unset and storage write permission is held. If no
	 * item has legacy paths, the flag is set with no work done; otherwise the paths are rewritten
	 * on the thread pool, with a progress dialog shown when there is more than one item and an
	 * activity.
	 */
	public static void checkAndMigrateMediaDownloads(Activity activity)
	{
		final SharedPreferences prefs = TheChurchApp.getPreferences();
		if (!prefs.getBoolean(PLAYLIST_ITEM_MIGRATION_COMPLETED_KEY, false) && TheChurchApp.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			boolean requiresMigration = false;

			for (PlaylistItem playlistItem : playlistItems)
			{
				if (PlaylistUtil.hasLegacyFilePaths(playlistItem))
				{
					requiresMigration = true;
					break;
				}
			}

			if (!requiresMigration)
			{
				prefs.edit().putBoolean(PLAYLIST_ITEM_MIGRATION_COMPLETED_KEY, true).apply();
				return;
			}

			// An existing dialog fragment means a migration is already under way, so no second
			// task is started.
			if (activity != null && activity.getFragmentManager().findFragmentByTag(DownloadMigrationFragment.TAG) != null)
				return;

			// Cleared in onPostExecute whether or not the migration threw, so deferred restarts
			// resume afterwards.
			restartDownloadsSuppressed = true;

			if (playlistItems.size() > 1 && activity != null)
			{
				DownloadMigrationFragment dialogFragment = new DownloadMigrationFragment();
				dialogFragment.setCancelable(false);
				dialogFragment.show(activity.getFragmentManager(), DownloadMigrationFragment.TAG);
			}

			AsyncTask<Void, Integer, Void> migrationAsyncTask = new AsyncTask<Void, Integer, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						for (PlaylistItem playlistItem : playlistItems)
						{
							PlaylistUtil.migrateLegacyFilePaths(playlistItem);
							// Progress is the 1-based position, so the third item publishes 3 and
							// the last one reaches the dialog's maximum of the list size.
							this.publishProgress(playlistItems.indexOf(playlistItem) + 1);
						}

						// delete cached track files
						File legacyFileDir = PlaylistUtil.getLegacyDirectoryWithFriendlyName();
						// The loop and delete run only when a legacy directory is returned.
						if (legacyFileDir != null)
						{
							for (File file : legacyFileDir.listFiles())
								file.delete();

							legacyFileDir.delete();
						}

						// mark this as complete so we don't go through this again
						TheChurchApp.getPreferences().edit().putBoolean(PLAYLIST_ITEM_MIGRATION_COMPLETED_KEY, true).apply();
					}
					catch (Exception ex)
					{
						// The flag stays unset after an exception, so the migration is tried again
						// on the next call.
						Log.e(TAG, "Audio download migration interrupted: " + ex.getMessage());
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid)
				{
					restartDownloadsSuppressed = false;
					// The dialog is found through whichever activity is current now, since the one
					// passed in may no longer be showing.
					Activity activity = TheChurchApp.getCurrentActivity();
					if (activity == null)
						return;

					DownloadMigrationFragment fragment = (DownloadMigrationFragment)(activity.getFragmentManager().findFragmentByTag(DownloadMigrationFragment.TAG));
					// Dismissed only while still showing, so a dialog already closed is left
					// alone.
					if (fragment != null && fragment.getProgressDialog() != null && fragment.getProgressDialog().isShowing())
						fragment.dismiss();
				}

				@Override
				protected void onProgressUpdate(Integer... values)
				{
					Activity activity = TheChurchApp.getCurrentActivity();
					if (activity == null)
						return;

					DownloadMigrationFragment fragment = (DownloadMigrationFragment)(activity.getFragmentManager().findFragmentByTag(DownloadMigrationFragment.TAG));
					// No dialog yet (or none shown for a single item) means progress is dropped.
					if (fragment == null || fragment.getProgressDialog() == null)
						return;

					fragment.getProgressDialog().setProgress(values[0]);
				}
			};

			migrationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Non-cancelable progress dialog whose maximum is the library size at creation; the migration
	 * task fills in its progress and dismisses it.
	 */
	public static class DownloadMigrationFragment extends DialogFragment
	{
		public static final String TAG = "DownloadMigration";

		public ProgressDialog getProgressDialog()
		{
			// Returns null until the dialog has been created, which both task callbacks check.
			return (ProgressDialog)this.getDialog();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(TheChurchApp.getAppContext().getResources().getString(R.string.dialog_audio_download_migration_message));
			progressDialog.setMax(playlistItems.size());

			return progressDialog;
		}
	}

	/**
	 * Returns false for null input, when DownloadManager cannot download (after a toast), when the
	 * URL is already in the library, or when the state is not ONLINE_FILE or UNKNOWN. Otherwise it
	 * queues album art then audio with the item as carry-on, so callbacks tell them apart by URL.
	 */
	public static boolean downloadItem(PlaylistItem playlistItem)
	{
		if (playlistItem == null)
			return false;

		String downloadKey = getItemKey(playlistItem);

		if (!DownloadManager.canDownload())
		{
			playlistItem.showToastUnableToDownload();
			return false;
		}

		if (itemMap.containsKey(downloadKey))
			return false;

		if (playlistItem.downloadState == PlaylistItem.DownloadState.ONLINE_FILE ||
				playlistItem.downloadState == PlaylistItem.DownloadState.UNKNOWN)
		{
			// An empty app title is filled from this app's "title" constant unless running as a
			// container app.
			if (!StringUtils.isNotEmpty(playlistItem.appTitle))
			{
				if (!ApplicationInstance.getCurrentInstance().isContainerApp())
				{
					playlistItem.appTitle = ApplicationInstance.getCurrentInstance().getConstant("title");
				}
			}

			playlistItem.downloadState = PlaylistItem.DownloadState.DOWNLOAD_PENDING;
			playlistItems.add(0, playlistItem); // add it to the top of the list

			// Rebuilding the map here makes a second call for the same URL hit the duplicate check
			// above.
			notifyLibraryChanged();
			instance.broadcastState(playlistItem);

			String albumArtUrl = NetUtil.urlOrDefault(playlistItem.getAlbumArtUrl(), null);
			if (albumArtUrl != null)
				load(albumArtUrl, playlistItem);

			load(playlistItem.getAudioUrlString(), playlistItem);

			saveState();
			// Sharing data is kept under its own preference key so getSavedSharingData can find it
			// by URL.
			PlaylistLibrary.saveSharingData(getSharingDataKey(playlistItem), playlistItem.sharingData);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the library's own instance when one has the same audio URL, otherwise the argument
	 * unchanged.
	 */
	public static PlaylistItem getItem(PlaylistItem similarPlaylistItem)
	{
		String playlistItemKey = getItemKey(similarPlaylistItem);
		PlaylistItem playlistItem = getItem(playlistItemKey);

		if (playlistItem != null)
			return playlistItem;
		else
			return similarPlaylistItem;
	}

	/**
	 * Returns null for a null or unknown key; each hit has resetActiveMediaItem called before it
	 * is returned.
	 */
	public static PlaylistItem getItem(String itemManagedKey)
	{
		PlaylistItem item = null;
		if (itemManagedKey != null && itemMap.containsKey(itemManagedKey))
		{
			item = itemMap.get(itemManagedKey);
			if (item != null)
				item.resetActiveMediaItem();
		}

		return item;
	}

	/**
	 * Items without an audio URL get a null key, and HashMap lets them all share that one entry.
	 */
	private static String getItemKey(PlaylistItem playlistItem)
	{
		String audioUrl = null;

		if (playlistItem.getAudioUrl() != null)
			audioUrl = playlistItem.getAudioUrl().toString();

		return audioUrl;
	}

	public static List<PlaylistItem> getItems()
	{
		// The live list, not a copy; changes through it skip the map rebuild and the save.
		return playlistItems;
	}

	/**
	 * Reverses saveSharingData: Base64-decodes the preference string and parses the XML; null when
	 * the key is empty or nothing was saved.
	 */
	public static SharingData getSavedSharingData(String sharingDataKey)
	{
		SharingData sharingData = null;
		if (StringUtils.isNotEmpty(sharingDataKey))
		{
			String base64EncodedEntry = TheChurchApp.getPreferences().getString(sharingDataKey, null);
			if (base64EncodedEntry != null)
			{
				String sharingXml = new String(Base64.decode(base64EncodedEntry, Base64.DEFAULT));
				sharingData = SharingData.parse(sharingXml);
			}
		}

		return sharingData;
	}

	/**
	 * For an item with audio URL u the key is "SharingDataTrack-u"; null without a URL.
	 */
	public static String getSharingDataKey(PlaylistItem playlistItem)
	{
		if (playlistItem != null && playlistItem.getAudioUrl() != null)
			return String.format("%s-%s", SHARING_KEY_ITEM, playlistItem.getAudioUrlString());

		return null;
	}

	public static boolean hasCompletedDownloads()
	{
		for (PlaylistItem playlistItem : playlistItems)
		{
			if (playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_COMPLETE)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The singleton is the listener for every download, so all callbacks come back to it with the
	 * item as carryOn.
	 */
	public static void load(String url, Object carryOn)
	{
		String folderPath = DownloadManager.getDownloadFolderPath(PLAYLIST_ITEM_DOWNLOAD_DIR_NAME, url);
		DownloadManager.download(url, carryOn, instance, folderPath);
	}

	private void notifyItemUpdated(PlaylistItem playlistItem)
	{
		for (Listener listener : listeners)
		{
			// Null entries are skipped instead of throwing mid-loop.
			if (listener != null)
				listener.onItemUpdated(playlistItem);
		}
	}

	public static void notifyLibraryChanged()
	{
		// Later items with the same key overwrite earlier ones in the map.
		itemMap.clear();
		for (PlaylistItem playlistItem : playlistItems)
			itemMap.put(getItemKey(playlistItem), playlistItem);

		for (Listener listener : listeners)
			listener.onLibraryChanged();
	}

	public static void removeSavedSharingData(String sharingDataKey)
	{
		if (StringUtils.isNotEmpty(sharingDataKey))
		{
			SharedPreferences.Editor editor = TheChurchApp.getPreferences().edit();
			editor.remove(sharingDataKey);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	public static void resolveDownloadState(PlaylistItem playlistItem)
	{
		if (playlistItem == null)
		{
			return;
		}

		String playlistItemKey = getItemKey(playlistItem);

		// Only UNKNOWN is resolved: an item already in the library becomes DOWNLOAD_COMPLETE, any
		// other becomes ONLINE_FILE.
		if (playlistItem.downloadState == PlaylistItem.DownloadState.UNKNOWN)
			playlistItem.downloadState = (itemMap.containsKey(playlistItemKey)) ? PlaylistItem.DownloadState.DOWNLOAD_COMPLETE :
																  PlaylistItem.DownloadState.ONLINE_FILE;
	}

	public static void restartDownloads()
	{
		// Without a network connection it returns with no retry scheduled.
		if (!NetUtil.isConnected())
			return;

		if (restartDownloadsSuppressed)
		{

			// Reposts itself every 30 seconds until migration clears the flag.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					restartDownloads();
				}
			}, RESTART_DOWNLOAD_DELAY);

			return;
		}

		Log.d(TAG, "Restarting old downloads");

		for (PlaylistItem playlistItem : playlistItems)
		{
			// if the album art image didn't download or has been deleted, try restarting it
			if (playlistItem.getAudioMediaItemImageDownloadUrl() != null &&
					(((playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_PENDING || playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_COMPLETE)
							&& (!AssetUtil.fileExists(playlistItem.getAlbumArtSource()) || AssetUtil.getFileSize(playlistItem.getAlbumArtSource()) == 0))
					|| playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_FAILED))
			{
				// Album art is reloaded for failed items, and for pending or complete items whose
				// art file is missing or empty.
				load(playlistItem.getAudioMediaItemImageDownloadUrl().toString(), playlistItem);
			}

			// if the audio item didn't download or has been deleted, try restarting it
			if (playlistItem.getAudioUrl() != null &&
						(((playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_PENDING || playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_IN_PROGRESS) && !DownloadManager.isDownloading(playlistItem.getAudioUrl().toString()))
					|| ((playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_COMPLETE) && AssetUtil.getFileSize(playlistItem.getAudioSource()) == 0)
					|| playlistItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_FAILED))
			{
				// if there is something in the download path, it is incomplete, delete it
				AssetUtil.deleteFile(playlistItem.downloadedFilePath);
				// Cleared so shouldBeginDownload stores the path of the new download.
				playlistItem.downloadedFilePath = null;

				// Audio is restarted when pending or in progress with no active download, complete
				// with an empty file, or failed.
				playlistItem.downloadState = PlaylistItem.DownloadState.DOWNLOAD_PENDING;

				load(playlistItem.getAudioUrl().toString(), playlistItem);
			}
		}
	}

	private static void restoreState()
	{
		SharedPreferences preferences = TheChurchApp.getPreferences();
		String base64EncodedEntry = preferences.getString(MEDIA_LIBRARY_FILE_NAME, null);
		String sessionDataSerialized;

		if (base64EncodedEntry != null)
		{
			sessionDataSerialized = new String(Base64.decode(base64EncodedEntry, Base64.DEFAULT));
			playlistItems.clear();
			// Text that looks like XML goes to the legacy parser; anything else is read as JSON,
			// the format saveState writes.
			ArrayList<PlaylistItem> items = StringUtils.isXml(sessionDataSerialized)
												? PlaylistUtil.deserializePlaylistFromLegacyXML(sessionDataSerialized)
												: PlaylistUtil.playlistFromJson(sessionDataSerialized);
			playlistItems.addAll(items);
		}

		Log.d(TAG, String.format(Locale.US, "There were %d playlist items restored from saved state.", playlistItems.size()));

		// Runs even with nothing saved, so the map always matches the restored list.
		notifyLibraryChanged();
	}

	public static void saveSharingData(String sharingDataKey, SharingData sharingData)
	{
		// Nothing is written for an empty key, null data, or data with no content.
		if (StringUtils.isNotEmpty(sharingDataKey) && sharingData != null && sharingData.hasContent())
		{
			String sharingDataXml = SharingData.toXml(sharingData);

			SharedPreferences.Editor editor = TheChurchApp.getPreferences().edit();
			String base64EncodedEntry = Base64.encodeToString(sharingDataXml.getBytes(), Base64.DEFAULT);
			editor.putString(sharingDataKey, base64EncodedEntry);
			editor.commit();
		}
	}

	public static void saveState()
	{
		Log.d(TAG, String.format(Locale.US, "saveState: There are %d playlist items being saved to current saved state.", playlistItems.size()));
		
		// The whole list is serialised on every call; commit below is synchronous.
		String itemsJson = PlaylistUtil.playlistToJson(playlistItems);

		SharedPreferences.Editor editor = TheChurchApp.getPreferences().edit();
		String base64EncodedEntry = Base64.encodeToString(itemsJson.getBytes(), Base64.DEFAULT);
		editor.putString(MEDIA_LIBRARY_FILE_NAME, base64EncodedEntry);
		editor.commit();

		// instance is still null while the constructor runs, so the timestamp is recorded only
		// once the singleton exists.
		if (PlaylistLibrary.instance != null)
		{
			PlaylistLibrary.instance.lastStateSavedTimestamp = System.currentTimeMillis();
		}
	}

	@Override
	public boolean shouldBeginDownload(String downloadFlag, String downloadDirectoryPath, Object carryOn)
	{
		PlaylistItem playlistItem = (PlaylistItem)carryOn;
		// Only the audio download records its path; album art leaves downloadedFilePath as it is.
		if (downloadFlag.equals(playlistItem.getAudioUrlString()))
		{
			if (playlistItem.downloadedFilePath != downloadDirectoryPath)
			{
				playlistItem.downloadedFilePath = downloadDirectoryPath;
				saveState();
			}
		}
		// Always lets the download go ahead.
		return true;
	}

	@Override
	public void onBufferedChanged(int newBufferedPercentage)
	{
	}

	@Override
	public void onDownloadCancelled(String downloadKey, String downloadPath, Object carryOn)
	{
		PlaylistItem playlistItem = (PlaylistItem)carryOn;
		if (downloadKey.equals(playlistItem.getAudioUrlString()))
		{
			// Setting DELETED makes deleteItem take its removal branch, with notification and a
			// save.
			playlistItem.downloadState = PlaylistItem.DownloadState.DELETED;
			deleteItem(playlistItem, false);
		}
	}

	@Override
	public void onDownloadComplete(byte[] bytes, String downloadFlag, String downloadPath, Object carryOn)
	{
		PlaylistItem playlistItem = (PlaylistItem)carryOn;
		String albumArtUrl = NetUtil.urlOrDefault(playlistItem.getAlbumArtUrl(), null);
		// The URL tells the two downloads apart: art only records its path, audio marks the item
		// complete and informs receivers and listeners.
		if (downloadFlag.equals(albumArtUrl))
		{
			if (playlistItem.getAudioMediaItem() != null)
				playlistItem.getAudioMediaItem().imageDownloadPath = downloadPath;
			saveState();
		}
		else if (downloadFlag.equals(playlistItem.getAudioUrlString()))
		{
			playlistItem.downloadState = PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
			saveState();

			broadcastState(playlistItem);
			notifyItemUpdated(playlistItem);
		}
	}

	@Override
	public void onDownloadFailed(String downloadFlag, String downloadPath, Object carryOn)
	{
		PlaylistItem playlistItem = (PlaylistItem)carryOn;
		// A null flag is ignored, so failed album art downloads leave the item's state alone.
		if (downloadFlag != null && downloadFlag.equals(playlistItem.getAudioUrlString()))
		{
			playlistItem.downloadState = PlaylistItem.DownloadState.DOWNLOAD_FAILED;
			// -1 marks that no time remaining is known after failure.
			playlistItem.downloadTimeRemaining = -1;

			saveState();
			broadcastState(playlistItem);
			notifyItemUpdated(playlistItem);
		}
	}

	public void onPlaybackComplete(PlaylistItem playlistItem)
	{
		// Stores 0 as the last played position once playback finishes.
		playlistItem.lastPlayedPosition = 0;
		saveState();
	}

	@Override
	public void onPlayerStateChanged(MediaPlayerState newState)
	{
	}

	@Override
	public void onPositionChanged(PlaylistItem playlistItem, int position, int duration)
	{
		if (playlistItem.isDownloadComplete())
		{
			// Example: saved at t = 0, an update at 8 s is skipped and one at 11 s saves; any
			// other saveState also restarts this 10 second window.
			if (System.currentTimeMillis() > lastStateSavedTimestamp + (10 * DateUtils.SECOND_IN_MILLIS))
			{
				playlistItem.lastPlayedPosition = position;
				saveState();
			}
		}
	}

	@Override
	public void onProgressChanged(String cancellationFlag, Object carryOn, long downloadBytesComplete, long downloadTotalBytes, long downloadTimeRemaining)
	{
		PlaylistItem playlistItem = (PlaylistItem)carryOn;

		// Progress of album art downloads is ignored; only audio progress is copied onto the item.
		if (cancellationFlag.equals(playlistItem.getAudioUrlString()))
		{
			playlistItem.downloadBytesComplete = downloadBytesComplete;
			playlistItem.downloadTotalBytes = downloadTotalBytes;
			playlistItem.downloadTimeRemaining = downloadTimeRemaining;

			// call on the main thread
			Handler handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					PlaylistItem playlistItem = (PlaylistItem)msg.obj;
					notifyItemUpdated(playlistItem);
				}
			};

			handler.sendMessage(handler.obtainMessage(0, playlistItem));
		}
	}

	@Override
	public void onScan(MediaItem mediaItem) { }

	@Override
	public void onSeekComplete(MediaItem mediaItem)
	{
		// set state timestamp to 0 so that the next position change notifies
		lastStateSavedTimestamp = 0;
	}

	@Override
	public void onLocalAudioItemDeleted(PlaylistItem playlistItem, MediaItem mediaItem) { }
}
