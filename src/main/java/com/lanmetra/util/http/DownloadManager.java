/*
 * Downloads are queued through download(), which lets the listener veto the start, records a
 * Download in a shared list and hands it to a pool of three threads. Each Download follows
 * redirects itself, streams the body to a memory buffer or a ".part" file, and checks a volatile
 * cancel flag between reads. When it ends it removes itself from the list and posts a single
 * outcome to the main looper. That outcome is cancelled, complete or failed, checked in that
 * order. The cancel and query methods find entries by url or by listener in the same list, locking
 * on it.
 */
package com.lanmetra.util.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.FileUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.cache.LocalCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files in the background: media kept for offline playback, the files of the local cache,
 * images. A download is known by its url. Its listener decides whether it begins, hears its progress
 * (on the download's thread) and its end (on the main thread). With a local path the file is written
 * there and no bytes are handed over; without one the bytes are handed to the listener.
 */
public class DownloadManager {

    public interface DownloadListener {

        /**
         * Returning false ends the call at once: nothing is registered and no other callback
         * follows.
         */
        boolean shouldBeginDownload(String url, String localPath, Object userData);

        /**
         * data is null whenever a local path was given, because the bytes were written to that
         * file instead.
         */
        void onDownloadComplete(byte[] data, String url, String localPath, Object userData);

        void onDownloadFailed(String url, String localPath, Object userData);

        void onDownloadCancelled(String url, String localPath, Object userData);

        /**
         * @param timeRemaining the estimated milliseconds left, -1 while unknown
         */
        void onProgressChanged(String url, Object userData, long bytesComplete, long totalBytes, long timeRemaining);
    }

    private static final String TAG = "DownloadManager";
    private static final int TIMEOUT_MILLIS = 30 * 1000;
    /**
     * The redirect loop opens at most MAX_REDIRECTS + 1 connections, so up to ten redirects are
     * followed and an eleventh throws.
     */
    private static final int MAX_REDIRECTS = 10;
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /**
     * At most three downloads transfer at a time; the rest wait in the executor's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Holds every download from registration until its fetch ends, and is guarded by synchronizing
     * on itself. Several entries may share one url.
     */
    private static final List<Download> downloads = new ArrayList<Download>();

    public static void download(String url, Object userData, DownloadListener listener) {
        download(url, userData, listener, null);
    }

    public static void download(String url, Object userData, DownloadListener listener, String localPath) {
        if (!listener.shouldBeginDownload(url, localPath, userData)) {
            return;
        }
        Download download = new Download(url, userData, listener, localPath);
        // The entry is added before it is queued, so isDownloading reports the url as soon as this
        // method returns.
        synchronized (downloads) {
            downloads.add(download);
        }
        executor.execute(download);
    }

    public static void startDownload(String url, Object userData, DownloadListener listener, String localPath) {
        download(url, userData, listener, localPath);
    }

    /**
     * Cancels the downloads of the url.
     *
     * @return whether a download of the url was running
     */
    public static boolean cancelDownload(String url) {
        boolean found = false;
        synchronized (downloads) {
            for (Download download : downloads) {
                // Every entry with this url is flagged, not only the first. A download that has
                // already removed itself is not found.
                if (download.url.equals(url)) {
                    download.cancelled = true;
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Cancels the downloads the listener started.
     */
    public static void cancelDownloads(DownloadListener listener) {
        synchronized (downloads) {
            for (Download download : downloads) {
                if (download.listener == listener) {
                    download.cancelled = true;
                }
            }
        }
    }

    public static boolean isDownloading(String url) {
        synchronized (downloads) {
            for (Download download : downloads) {
                // Entries that are flagged but still reading their last buffer count as not
                // downloading.
                if (download.url.equals(url) && !download.cancelled) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether files can be downloaded now: a network is connected and there is a place to keep them.
     */
    public static boolean canDownload() {
        return NetUtil.isConnected() && getDownloadRoot() != null;
    }

    /**
     * The directory of the cache files of the given class, in the app's cache.
     */
    public static String getCacheDirectory(Class<?> owner) {
        File dir = new File(getContext().getCacheDir(), owner.getSimpleName());
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The directory of the downloads of the given name, in the app's files.
     */
    public static String getDirectoryPath(String name) {
        File dir = new File(getDownloadRoot(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The path a download of the url is kept at, in the directory of the given name: a name taken
     * from the url's hash, with the url's file extension.
     */
    public static String getDownloadFolderPath(String directoryName, String url) {
        // The same url always maps to the same file name. Only the url's path is searched for an
        // extension, so a query string cannot change it.
        String name = LocalCache.md5Hash(url.getBytes());
        String extension = FileUtil.getFileExtension(Uri.parse(url).getPath());
        if (extension != null && extension.length() > 0) {
            name = name + "." + extension;
        }
        return new File(getDirectoryPath(directoryName), name).getPath();
    }

    private static Context getContext() {
        return TheChurchApp.getAppContext();
    }

    private static File getDownloadRoot() {
        // The external files directory can be null when shared storage is unavailable, so the
        // app's internal files directory is used instead.
        File root = getContext().getExternalFilesDir(null);
        return root != null ? root : getContext().getFilesDir();
    }

    private static class Download implements Runnable {
        final String url;
        final Object userData;
        final DownloadListener listener;
        final String localPath;
        /**
         * It is volatile because the cancel methods write it on other threads, while the read loop
         * and the posted main-thread runnable read it.
         */
        volatile boolean cancelled = false;

        Download(String url, Object userData, DownloadListener listener, String localPath) {
            this.url = url;
            this.userData = userData;
            this.listener = listener;
            this.localPath = localPath;
        }

        @Override
        public void run() {
            byte[] data = null;
            boolean success = false;
            try {
                // Any exception lands here, including the IOExceptions for an error status, too
                // many redirects or a failed rename.
                data = fetch();
                success = true;
            } catch (Exception e) {
                Log.w(TAG, "Download failed: " + url, e);
            }
            synchronized (downloads) {
                // The entry is removed before the outcome is posted, so the listener already sees
                // isDownloading as false.
                downloads.remove(this);
            }
            final byte[] result = data;
            final boolean succeeded = success;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Cancellation wins over both success and failure, so a cancelled download
                    // never reports complete.
                    if (cancelled) {
                        listener.onDownloadCancelled(url, localPath, userData);
                    } else if (succeeded) {
                        listener.onDownloadComplete(result, url, localPath, userData);
                    } else {
                        listener.onDownloadFailed(url, localPath, userData);
                    }
                }
            });
        }

        // Returns the bytes, or null when they were written to the local path
        private byte[] fetch() throws IOException {
            HttpURLConnection connection = open(url);
            // Data goes to a sibling ".part" file, for example "/x/a.mp3.part", so an unfinished
            // file is never left at localPath.
            File partial = localPath != null ? new File(localPath + ".part") : null;
            try {
                int status = connection.getResponseCode();
                // Statuses 400 and above fail. A 3xx that open returned because it had no Location
                // header is read like any other body.
                if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new IOException(String.format("Http status %d for %s", status, url));
                }
                // This is -1 when the server sends no length, and then the time remaining stays -1
                // throughout.
                long total = connection.getContentLength();
                OutputStream out;
                if (partial != null) {
                    partial.getParentFile().mkdirs();
                    out = new FileOutputStream(partial);
                } else {
                    out = new ByteArrayOutputStream();
                }

                InputStream in = connection.getInputStream();
                long started = SystemClock.elapsedRealtime();
                long lastReport = 0;
                long done = 0;
                byte[] buffer = new byte[8192];
                int count;
                try {
                    // The flag is checked before each read, so a cancel stops the transfer within
                    // one 8192-byte buffer.
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        long now = SystemClock.elapsedRealtime();
                        // lastReport starts at 0 and elapsedRealtime counts from boot, so the
                        // first chunk is reported at once and later ones at least 500 ms apart.
                        if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                            lastReport = now;
                            long elapsed = now - started;
                            // The time remaining is projected from the average rate so far. For
                            // example, total 1,000,000, done 250,000 and 2,000 ms elapsed give
                            // 750,000 × 2000 / 250,000 = 6,000 ms.
                            long remaining = total > 0 && done > 0 ? (total - done) * elapsed / done : -1;
                            listener.onProgressChanged(url, userData, done, total, remaining);
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }

                if (cancelled) {
                    if (partial != null) {
                        partial.delete();
                    }
                    return null;
                }
                // The final report always gives 0 ms left. An unknown total is replaced by the
                // byte count, so done equals total.
                listener.onProgressChanged(url, userData, done, total > 0 ? total : done, 0);
                if (partial != null) {
                    File file = new File(localPath);
                    // Any older file at localPath is removed first, so the finished download
                    // replaces it.
                    file.delete();
                    if (!partial.renameTo(file)) {
                        throw new IOException("Could not move the download to " + localPath);
                    }
                    return null;
                }
                // The cast holds because out is a ByteArrayOutputStream whenever no local path was
                // given.
                return ((ByteArrayOutputStream) out).toByteArray();
            } finally {
                connection.disconnect();
            }
        }

        private static HttpURLConnection open(String url) throws IOException {
            String location = url;
            for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // Redirects between http and https are not followed by the connection itself
                connection.setInstanceFollowRedirects(false);
                // Reading the status sends the request, so the connection returned already holds
                // its response for fetch.
                int status = connection.getResponseCode();
                String redirect = connection.getHeaderField("Location");
                // A 3xx status without a Location header is returned as it is instead of followed.
                if (status < 300 || status >= 400 || redirect == null) {
                    return connection;
                }
                connection.disconnect();
                location = new URL(new URL(location), redirect).toString();
            }
            throw new IOException("Too many redirects: " + url);
        }
    }
}
