/*
 * Singleton that specialises the generic DownloadManager for AudioTrack and keeps finished
 * downloads in a map keyed by app key plus the file name taken from the track URL. The map is
 * rebuilt from the download directory listing and the Base64-encoded serialized tracks in
 * SharedPreferences on construction and each time completed downloads are queried, so a file
 * removed from disk drops out. On success the base-class callback records the file path, persists
 * the track, adds it to the map and reports the URL done; error and cancel only report the URL
 * done. delete removes the file, the stored entry and the map entry, then clears the track's path.
 */
package com.lanmetra.thechurchapp;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.lanmetra.util.ApplicationInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AudioTrackDownloadManager extends DownloadManager<AudioTrack> {
	private long lastModified;
	/**
	 * Replaced as a whole by reloadCompletedDownloadsList rather than edited in place during a
	 * reload.
	 */
	private HashMap<String, AudioTrack> completedDownloads;
		
	private static AudioTrackDownloadManager instance = null;
	
	private static final String TAG = "AudioTrackDownloadManager";
	/**
	 * For example, app key "abc" and file "talk.mp3" give the key
	 * "abc_DOWNLOADED_AUDIO_TRACK_talk.mp3".
	 */
	private static final String TRACK_KEY_FORMAT = "%s_DOWNLOADED_AUDIO_TRACK_%s";
	
	private AudioTrackDownloadManager() {
		super();
		this.lastModified = 0;
		this.completedDownloads = new HashMap<String, AudioTrack>();
		File myDownloadDirectory = this.getDownloadDirectory(AudioTrack.class);
		myDownloadDirectory.lastModified();
		this.reloadCompletedDownloadsList();
	}
	
	public static AudioTrackDownloadManager getInstance() {
		// Locking on the class means concurrent first calls create only one instance.
		synchronized (AudioTrackDownloadManager.class) {
			if (instance == null) {
				instance = new AudioTrackDownloadManager();
			}
		}
		
		return instance;
	}
	
	public boolean hasCompletedAudioTrackDownloads() {
		// Reloads first, so each call reads the directory and preferences again.
		this.reloadCompletedDownloadsList();
		return completedDownloads.size() > 0;
	}
	
	public List<AudioTrack> getCompletedAudioTrackDownloads() {
		this.reloadCompletedDownloadsList();
		return new ArrayList<AudioTrack>(this.completedDownloads.values());
	}
	
	public boolean hasDownloadedAudioTrack(AudioTrack audioTrack) {
		AudioTrack downloadedAudioTrack = this.getDownloadedAudioTrack(audioTrack);
		return downloadedAudioTrack != null;
	}
	
	/**
	 * No reload here; the answer reflects the map as last rebuilt or updated.
	 */
	public AudioTrack getDownloadedAudioTrack(AudioTrack audioTrack) {
		String trackKey = getTrackKey(audioTrack);
		return this.completedDownloads.get(trackKey);
	}
	
	public boolean hasInProgressAudioTrackDownloads() {
		return this.getInProgressAudioTrackDownloads().size() > 0;
	}
	
	public List<AudioTrack> getInProgressAudioTrackDownloads() {
		return this.getInProgressDownloads(AudioTrack.class);
	}
	
	/**
	 * Returns false without starting when either argument is null; otherwise returns the base
	 * download's result.
	 */
	public boolean downloadAudioTrack(AudioTrack audioTrack, Download.DownloadListener<AudioTrack> downloadListener) {
		boolean successful = false;
		
		if (audioTrack != null && downloadListener != null) {
			String url = audioTrack.getAudioSource();
			successful = this.download(url, audioTrack, downloadListener);
		}
		
		return successful;
	}
	
	public void delete(AudioTrack audioTrack) {
		// The path must be read before it is cleared below; if the file is already gone the getter
		// returns "" and the file step is skipped.
		delete(audioTrack.getDownloadedFilePath());
		deleteDownloadedAudioTrack(audioTrack);
		this.completedDownloads.remove(getTrackKey(audioTrack));
		audioTrack.setDownloadedFilePath(""); //make sure we don't reference the file
	}
	
	@Override
	public void onProgressChanged(AudioTrack original, long currentFileSize,
			long totalFileSize) {
	}

	@Override
	public void onRemainingChanged(AudioTrack original, double bytesRemaining,
			double kilobytesPerSecond, String kbpsStr) {
	}

	@Override
	public void onError(AudioTrack original, Exception exception) {
		String url = original.getAudioSource();
		// Like the success path, this hands the URL to the base class's downloadComplete, but
		// records nothing.
		this.downloadComplete(url);
	}

	@Override
	public void onCancelComplete(AudioTrack original) {
		String url = original.getAudioSource();
		this.downloadComplete(url);
	}

	@Override
	public void onDownloadComplete(AudioTrack original, String fullPathFile) {
		// The path is set before saving so the stored XML includes it.
		original.setDownloadedFilePath(fullPathFile);
		String url = original.getAudioSource();
		this.saveDownloadedAudioTrack(original);
		this.completedDownloads.put(getTrackKey(original), original);
		this.downloadComplete(url);
	}
	
	private void delete(String filePath) {
		if (filePath != null && !filePath.equals("")) {
			final File file = new File(filePath);

			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	private List<String> getDownloadedFiles() {
		File myDownloadDirectory = this.getDownloadDirectory(AudioTrack.class);
		// list() returns null when the directory is missing or unreadable; that becomes an empty
		// list.
		final List<String> toReturn = (myDownloadDirectory.list() == null ? new ArrayList<String>() : Arrays.asList(myDownloadDirectory.list()));
		return toReturn;
	}
	
	private void reloadCompletedDownloadsList() {
		Log.d(TAG, "Reloading completed downloads list");
		final SharedPreferences sharedPrefs = TheChurchApp.getSharedPreferences();
		HashMap<String, AudioTrack> reloadedTrackList = new HashMap<String, AudioTrack>();
		List<String> downloadedFileList = getDownloadedFiles();
		// Only files both present on disk and stored in preferences enter the map; stored entries
		// with no file, and files with no entry, are left out.
		for (int i = 0; i < downloadedFileList.size(); i++) {
			String filename = downloadedFileList.get(i);
			String trackKey = String.format(TRACK_KEY_FORMAT, ApplicationInstance.getCurrentInstance().getAppKey(), filename);
			String serializedTrack = sharedPrefs.getString(trackKey, null);
			if (serializedTrack != null) {
				final String deserializedTrack = new String(Base64.decode(serializedTrack, Base64.DEFAULT));
				final AudioTrack track = AudioTrack.deserialize(deserializedTrack);
				reloadedTrackList.put(trackKey, track);
			}
		}
		this.completedDownloads = reloadedTrackList;
	}
	
	private String getTrackKey(AudioTrack track) {
		// The key depends only on the URL's file name, so two URLs ending in the same file name
		// share one entry.
		String filename = Download.getFilenameFromUrl(track.getAudioSource());
		String trackKey = String.format(TRACK_KEY_FORMAT, ApplicationInstance.getCurrentInstance().getAppKey(), filename);
		return trackKey;
	}
	
	private SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences sharedPrefs = TheChurchApp.getSharedPreferences();
		return sharedPrefs.edit();
	}
	
	private void deleteDownloadedAudioTrack(AudioTrack track) {
		if (track != null) {
			String trackKey = getTrackKey(track);
			SharedPreferences.Editor editor = getSharedPreferencesEditor();
			editor.remove(trackKey);
			// commit writes synchronously, so the entry is gone before this returns.
			editor.commit();
		}
	}
	
	private void saveDownloadedAudioTrack(AudioTrack track) {
		if (track != null) {
			String trackKey = getTrackKey(track);
			SharedPreferences.Editor editor = getSharedPreferencesEditor();
			
			AudioPlayer.getInstance().saveAudioTrack(trackKey, track, editor);
			
			editor.commit();
		}
	}
	
}
