/*
 * Downloads one URL to a file on external storage and passes progress, remaining-time, completion,
 * error and cancel events to registered listeners. download() records the caller's object and
 * builds the destination path from that object's class and the URL's last path segment. It writes
 * into a ".tmp" sibling and hands an AsyncHttpDownloader a callback whose handlers rename the temp
 * file on success, or delete both paths on cancel or error. Each event is wrapped in a
 * ListenerCallback and delivered by updateListeners to every entry of a concurrent map keyed by
 * listener class and hash code, while progress handling keeps the previous remaining kilobytes and
 * update time between calls to derive a transfer rate.
 */
package com.lanmetra.thechurchapp;

import android.os.Environment;

import com.lanmetra.util.AppUtil;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Download<T> {

	private static final String TAG = "Download";
	/**
	 * Bytes per kilobyte; dividing by it twice turns bytes into megabytes, e.g. 3145728 bytes
	 * becomes 3.0.
	 */
	private static final double DIVISOR = 1024.0;
	private static final double SECONDS_IN_HOUR = 60.0 * 60.0;
	private static final double MINUTES_IN_HOUR = 60.0;

	/**
	 * Kilobytes still outstanding at the previous progress callback. It starts at 0, so on the
	 * first callback the measured rate is zero or negative and the estimate reads
	 * "calculating...".
	 */
	private double lastKilobyteRemaining = 0;
	/**
	 * Time of the previous progress callback, first set when download() starts; the elapsed time
	 * since it is the divisor of the rate.
	 */
	private long lastUpdateMilliseconds = 0;
	/**
	 * The caller's object for the current download; it is handed back in every listener event and
	 * read by DownloadManager.getInProgressDownloads.
	 */
	private T original = null;
	
	public interface DownloadListener<T2> {
		public void onProgressChanged(T2 original, long current, long total);
		public void onRemainingChanged(T2 original, double currentMegabytes, double totalMegabytes, String estimateRemaining); 
		public void onDownloadComplete(T2 original, String filePath);
		public void onError(T2 original, Exception e);
		public void onCancelComplete(T2 original);
	}
	
	private AsyncHttpDownloader downloader = null;
	/**
	 * Keyed by getDownloadListenerKey. A ConcurrentHashMap iterator does not throw when listeners
	 * are added or removed while updateListeners is walking the map.
	 */
	private ConcurrentHashMap<String, DownloadListener<T>> listeners = new ConcurrentHashMap<String, DownloadListener<T>>();
	
	public T getOriginal() {
		return original;
	}
	
	/**
	 * A null listener gives a null key and is ignored; adding the same instance again finds its
	 * key already present and keeps the single entry.
	 */
	public void addDownloadListener(DownloadListener<T> listener) {
		String key = getDownloadListenerKey(listener);
		if (key != null && !listeners.containsKey(key)) {
			listeners.put(key, listener);
		}
	}

	public void removeDownloadListener(DownloadListener<T> listener) {
		String key = getDownloadListenerKey(listener);
		if (key != null && listeners.containsKey(key)) {
			listeners.remove(key);
		}
	}
	
	/**
	 * Does nothing until download() has created a downloader; otherwise the downloader reports
	 * back through HandleCancelComplete, which deletes the partial files.
	 */
	public void cancel() {
		if (downloader != null) {
			downloader.cancel();
		}
	}
	
	/**
	 * Starts one asynchronous download whose events arrive later through the downloader callback.
	 * If creating the temp file or starting the downloader throws, listeners get onError from
	 * inside this call instead.
	 */
	public void download(String url, T original) {
		
		this.original = original;
		
		lastUpdateMilliseconds = AppUtil.getTimestamp() * 1000;
		
		// For a URL ending in /a/talk.mp3?x=1, the data is first written to ".../talk.mp3.tmp" and
		// only renamed to ".../talk.mp3" when it completes.
		final String filePath = getDestinationFilePath(original, url);		
		final String tempFilePath = filePath + ".tmp";
		
		try {
			final File destinationFile = getDestinationFile(tempFilePath);
			// Captured so the anonymous callback can hand this instance to progressChanged, which
			// updates its rate fields through it.
			final Download<T> download = this;
			
			downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
				@Override
				public void HandleProgressChanged(long progress, long total) {
					progressChanged(original, progress, total, download);
				}
				@Override
				public void Handle() {
					File successFile = new File(filePath);
					// Moving the finished temp file to the final name means that a file at
					// filePath appears only after a complete download.
					destinationFile.renameTo(successFile);
					
					updateListeners(getOnDownloadCompleteListenerCallback(original, filePath));
				}
				@Override
				public void HandleCancelComplete() {

					// Both the final and the temp paths are removed, so nothing partial remains
					// under either name.
					cleanupUnfinishedDownload(filePath);
					cleanupUnfinishedDownload(tempFilePath);

					updateListeners(getOnCancelCompleteListenerCallback(original));
				}
				@Override
				public void HandleException(Exception e) {
					
					// Listeners hear about the error first, and the partial files are deleted
					// afterwards.
					updateListeners(getOnErrorListenerCallback(original, e));

					// if we got some exception, delete any partial files
					cleanupUnfinishedDownload(filePath);
					cleanupUnfinishedDownload(tempFilePath);
				}				
			});			
		
			downloader.executeWithRedirectResolution(TheChurchApp.getContext(), url, destinationFile);
			
		} catch (Exception e) {
			// Reached when, for example, createNewFile or the downloader setup throws; no
			// partial-file cleanup runs on this path.
			updateListeners(getOnErrorListenerCallback(original,e));
		}
	}
	
	/**
	 * The regex strips everything up to the last dot of the fully qualified class name, so
	 * "a.b.Item" yields "Item". The path sits under the external storage root, and getAbsolutePath
	 * drops the trailing slash from the format.
	 */
	public static String getDownloadDirectoryPath(Class theClass) {
		String directory = String.format("%s%s/%s/", "/Android/data/lanmetra/media/", theClass.getName().replaceAll(".*\\.", ""), "ligonier");

		File sdCard = Environment.getExternalStorageDirectory();
		File d = new File(sdCard, directory);

		return d.getAbsolutePath();
	}			

	/**
	 * Drops the query string, then keeps the text after the last slash, so
	 * ".../media/talk.mp3?id=7" gives "talk.mp3". A URL ending in a slash leaves an empty name,
	 * and the current timestamp is used as the name instead.
	 */
	public static String getFilenameFromUrl(String url) {
		String filename = url.replaceAll("\\?.*", "");
		int lastSlash = filename.lastIndexOf('/');
		filename = filename.substring(lastSlash + 1);
		if (filename == null || filename.equals("")){
			filename = Long.toString(AppUtil.getTimestamp());
		}		
		return filename;
	}
	
	private void cleanupUnfinishedDownload(String filePath) {
		
		// if by some chance we got an error, attempt to delete the destination file
		// so, in the case that we try to access the file later, it won't be found
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Class name plus hashCode. For listeners that do not override hashCode this is the identity
	 * hash, so two instances of one class get separate entries.
	 */
	private String getDownloadListenerKey(DownloadListener<T> listener) {
		String result = null;
		if (listener != null) {
			result = listener.getClass().toString() + Integer.toString(listener.hashCode());
		}
		return result;
	}

	/**
	 * Base type for a single event. Each get...ListenerCallback factory subclasses it so that
	 * handle calls one listener method with the captured arguments.
	 */
	private class ListenerCallback {
		public void handle(DownloadListener<T> listener) {}
	}
	
	/**
	 * Runs the callback for every registered listener, synchronously on whichever thread raised
	 * the event.
	 */
	private void updateListeners(ListenerCallback callback) {
	    Iterator<Map.Entry<String, DownloadListener<T>>> iter = listeners.entrySet().iterator();

	    while (iter.hasNext()) {
	        Map.Entry<String, DownloadListener<T>> pair = iter.next();
	        DownloadListener<T> listener = pair.getValue();
	        callback.handle(listener);
	    }
	}

	private ListenerCallback getOnProgressChangedListenerCallback(final T original, final long current, final long total) {
		ListenerCallback callback = new ListenerCallback() {
			@Override
			public void handle(DownloadListener<T> listener) {
				listener.onProgressChanged(original, current, total);
			}
		};
		return callback;
	}
	
	private ListenerCallback getOnRemainingChangedListenerCallback(final T original, final  double currentMegabytes, final  double totalMegabytes, final String estimateRemaining) {
		ListenerCallback callback = new ListenerCallback() {
			@Override
			public void handle(DownloadListener<T> listener) {
				listener.onRemainingChanged(original, currentMegabytes, totalMegabytes, estimateRemaining);
			}
		};
		return callback;
	}

	private ListenerCallback getOnDownloadCompleteListenerCallback(final T original, final String filePath) {
		ListenerCallback callback = new ListenerCallback() {
			@Override
			public void handle(DownloadListener<T> listener) {
				listener.onDownloadComplete(original, filePath);
			}
		};
		return callback;
	}

	private ListenerCallback getOnErrorListenerCallback(final T original, final Exception ex) {
		ListenerCallback callback = new ListenerCallback() {
			@Override
			public void handle(DownloadListener<T> listener) {
				listener.onError(original, ex);
			}
		};
		return callback;
	}

	private ListenerCallback getOnCancelCompleteListenerCallback(final T original) {
		ListenerCallback callback = new ListenerCallback() {
			@Override
			public void handle(DownloadListener<T> listener) {
				listener.onCancelComplete(original);
			}
		};
		return callback;
	}
	
	private void progressChanged(T original, long current, long total, Download download) {

		double currentMegabytes = current/DIVISOR / DIVISOR;
		double totalMegabytes = total/DIVISOR / DIVISOR;

		updateListeners(getOnProgressChangedListenerCallback(original, current, total));
	    
		String estimateRemaining = getRemainingTimeEstimate(current, total, download.lastKilobyteRemaining, download.lastUpdateMilliseconds);

		download.lastKilobyteRemaining = ((double)total - current) / DIVISOR;		
		download.lastUpdateMilliseconds = System.currentTimeMillis();

		updateListeners(getOnRemainingChangedListenerCallback(original, currentMegabytes, totalMegabytes, estimateRemaining));
	}
	
	/**
	 * Creates any missing parent directories and an empty file up front. If the directories could
	 * not be made, createNewFile throws IOException into download()'s catch.
	 */
	private File getDestinationFile(String filePath) throws IOException, FileNotFoundException {

		// create the file
		File out = new File(filePath);
						
		// if required create the dir for retrieving the file
		File dir = new File(out.getParent());
		
		dir.mkdirs();
		
		out.createNewFile();		

		return out;
	}
	
	/**
	 * original must be non-null, because its class names the directory.
	 */
	private String getDestinationFilePath(T original, String url) {

		String theFile = getFilenameFromUrl(url);			
		String theDirectory = getDownloadDirectoryPath(original.getClass());			
		String filePath = String.format("%s/%s", theDirectory, theFile);
		
		return filePath;
	}
	
	/**
	 * Left-pads with zeros to size characters, e.g. size 2 and "5" give "05"; longer strings are
	 * returned unchanged.
	 */
	private String getPaddedString(int size, String source) {
		String result = source;
		int diff = size - result.length();
		if (diff > 0) {
			for (int i = diff; i > 0; i--) {
				result = "0" + result;
			}
		}
		return result;
	}
	
	/**
	 * The rate is kilobytes drained since the last update divided by the elapsed seconds. For
	 * example, 301000 KB earlier and 300000 KB now, 2 s apart, gives 500 KB/s and 600 s left:
	 * hours 0.17 formats as "00" and minutes 10 as "10", so the result is "00:10".
	 */
	private String getRemainingTimeEstimate(long current, long total, double lastUpdateKilobytesRemaining, long lastUpdateMilliseconds) {
		
	    double kilobytesRemaining = (((double)total - current)/DIVISOR);
	    
	    long currentMilliseconds = System.currentTimeMillis();
	    double bytesRemaining = (lastUpdateKilobytesRemaining * DIVISOR - (total - current));
	    double bytesPerSecond = bytesRemaining / (currentMilliseconds - lastUpdateMilliseconds);
	    // kilobytes downloaded per second since the last update
	    double elapsedSeconds = (currentMilliseconds - lastUpdateMilliseconds) / 1000.0;
	    // With no elapsed time the rate is set to 0 rather than dividing by zero, which leads to
	    // "calculating...".
	    double kilobytesPerSecond = elapsedSeconds > 0 ? (lastUpdateKilobytesRemaining - kilobytesRemaining) / elapsedSeconds : 0;
	    
		String remainingTimeEstimate;
	    
	    if (kilobytesPerSecond > 0) {

			double secondsRemaining = kilobytesRemaining/kilobytesPerSecond;
		    double hoursRemaining = secondsRemaining / SECONDS_IN_HOUR;
		    // Minutes come from what is left after removing whole hours.
		    double minutesRemaining = (secondsRemaining % SECONDS_IN_HOUR)/MINUTES_IN_HOUR;
		    
		    String hours = getPaddedString(2, String.format("%.0f", hoursRemaining));
		    String minutes = getPaddedString(2, String.format("%.0f", minutesRemaining));			    

		    remainingTimeEstimate = String.format("%s:%s", hours, minutes);
		    
	    } else {
		    // Used whenever no progress was measured since the previous update, including on the
		    // first callback.
		    remainingTimeEstimate = "calculating...";
	    }
	   
	    return remainingTimeEstimate;
	}
}
