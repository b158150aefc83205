/*
 * Base class that keeps active Download objects keyed by URL and lets subclasses start, cancel and
 * list them. download() refuses a URL that is already in the map. Otherwise it creates a Download
 * registered with both the caller's listener and this manager, which implements the listener
 * interface, starts it and records it. Entries leave the map through downloadComplete, which
 * cancel() also calls. Adding or removing a listener applies to every download tracked at that
 * moment.
 */
package com.lanmetra.thechurchapp;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadManager<T> implements Download.DownloadListener<T> {
	private static final String TAG = "DownloadManager";

	/**
	 * Uses the raw Download type so that downloads with different original types can share one
	 * map.
	 */
	private ConcurrentHashMap<String, Download> downloadsInProgress = new ConcurrentHashMap<String, Download>();
		
	public boolean isAlreadyDownloading(String url) {
		boolean result = false;
		
		if (downloadsInProgress != null && url != null) {
			if (downloadsInProgress.containsKey(url)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The method's own <T> shadows the class parameter. Only downloads tracked right now gain the
	 * listener; a download started later gets listeners only through download().
	 */
	public <T> void addDownloadListener(final Download.DownloadListener<T> listener) {
		updateDownloads(new DownloadCallback<T>() {
			@Override
			public void handle(Download<T> download) {
				download.addDownloadListener(listener);
			}
		});
	}

	public <T> void removeDownloadListener(final Download.DownloadListener<T> listener) {
		updateDownloads(new DownloadCallback<T>() {
			@Override
			public void handle(Download<T> download) {
				download.removeDownloadListener(listener);
			}
		});
	}
	
	/**
	 * True only when storage is mounted read-write; a read-only mount and every other state give
	 * false.
	 */
	public boolean isExternalStorageAvailable() {
		String status = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		if (Environment.MEDIA_MOUNTED.equals(status)) {
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
		    mExternalStorageAvailable = false;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}
	
	public boolean downloadAlreadyExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * The entry is removed at once rather than after HandleCancelComplete, so the same URL can be
	 * started again immediately.
	 */
	protected <T> void cancel(String url) {
		if (downloadsInProgress != null && url != null) {
			if (downloadsInProgress.containsKey(url)) {
				Download<T> download = downloadsInProgress.get(url);
				download.cancel(); 
				downloadComplete(url);
			}
		}
	}
	
	/**
	 * Uses the same path that Download builds for originals of this class, and creates it when
	 * absent.
	 */
	protected File getDownloadDirectory(Class filterType) {
		String theDirectory = Download.getDownloadDirectoryPath(filterType);
		File mediaStorageDir = new File(theDirectory);
		
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		    mediaStorageDir.mkdir();
		}
		
		return mediaStorageDir;
	}		
	
	protected void downloadComplete(String url) {

		if (downloadsInProgress.containsKey(url)) {
			downloadsInProgress.remove(url);			
		}
	}

	/**
	 * Returns each tracked original that is an instance of filterType, or every original when
	 * filterType is null; the casts to T are unchecked.
	 */
	protected final <T> List<T> getInProgressDownloads(Class<T> filterType) {
		ArrayList<T> result = new ArrayList<T>();
		
	    Iterator<Map.Entry<String, Download>> iter = downloadsInProgress.entrySet().iterator();

	    while (iter.hasNext()) {
	        Map.Entry<String, Download> pair = iter.next();
	        
	        // only include the original if it matches the filter type, or if there is no filter type
	        Download tempDownload = null;
	        try {
	        	tempDownload = (Download)pair.getValue();
	        } catch (Exception e) {
	        }
	        if (tempDownload != null) {
	        	T original = (T)tempDownload.getOriginal();
	        	// && binds tighter than ||, so this reads as (filterType != null &&
	        	// isInstance(original)) || filterType == null.
	        	if (filterType != null && filterType.isInstance(original) || filterType == null) {
	        		result.add((T)tempDownload.getOriginal());
	        	}
	        }
	    }
	    return result;
	}
	
	protected final <T> void updateDownloads(DownloadCallback<T> callback) {

	    Iterator<Map.Entry<String, Download>> iter = downloadsInProgress.entrySet().iterator();

	    while (iter.hasNext()) {
	        Map.Entry<String, Download> pair = iter.next();
	        
	        Download tempDownload = null;
	        try {
	        	tempDownload = (Download)pair.getValue();
	        } catch (Exception e) {
	        }
	        if (tempDownload != null) {
	        	callback.handle(tempDownload);
	        }
	    }
	}	
	
	/**
	 * Returns false and shows a long toast when the URL is already tracked; otherwise it returns
	 * true once the download has started.
	 */
	protected final <T> boolean download(String url, T original, Download.DownloadListener<T> listener) {
		boolean result = true;
		if (isAlreadyDownloading(url)) {
			Toast.makeText(TheChurchApp.getContext(), "Could not download file, unknown", Toast.LENGTH_LONG).show();
			result = false;
		} else {
			Download<T> download = new Download<T>();
			download.addDownloadListener(listener);
			// The raw cast registers this manager itself, so a subclass's listener methods receive
			// the events of every download it starts.
			download.addDownloadListener((Download.DownloadListener)this);
			download.download(url, original);
			downloadsInProgress.put(url,  download);
		}
		return result;
	}

	protected DownloadManager() {}
	
	private interface DownloadCallback<T> {
		public void handle(Download<T> download);
	}

}
