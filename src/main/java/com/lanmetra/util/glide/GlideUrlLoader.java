/*
 * Fetches CachedGlideUrl models for Glide by passing each url and its FeedRequest cache settings
 * to AsyncHttpDownloader and turning the download callback into a Glide data result. Each download
 * outcome (success, failure, cancellation, error or not-modified) first notifies Glide's
 * DataCallback and then the url's RequestFinishedListener, if one is set. Responses served from
 * the cache are also logged to AnalyticsTracker as a hit or a miss. TCAGlideModule registers the
 * factory with prepend, so this loader is tried before loaders appended for the same model.
 */
package com.lanmetra.util.glide;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.HttpCallback;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Model loader for {@link CachedGlideUrl}s. The data is fetched through the app's
 * {@link AsyncHttpDownloader} using the cache settings of each url. Only urls with
 * cache settings enabled are handled.
 */
public final class GlideUrlLoader implements ModelLoader<CachedGlideUrl, InputStream> {
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(CachedGlideUrl glideUrl, int width, int height, Options options) {
        // Keyed by the url object through ObjectKey, so the url's equals and hashCode decide cache
        // hits.
        return new ModelLoader.LoadData<>(new ObjectKey(glideUrl), new GlideUrlFetcher(glideUrl));
    }

    @Override
    public boolean handles(CachedGlideUrl glideUrl) {
        // A url with neither flag set is not handled here, so Glide falls back to other loaders
        // for it.
        return glideUrl.getCacheSettings().cacheWhenAvailable || glideUrl.getCacheSettings().forceCache;
    }

    public static final class GlideUrlFetcher implements DataFetcher<InputStream> {

        private final CachedGlideUrl glideUrl;
        private final String tag;
        private InputStream stream;
        private boolean cancelled;

        public GlideUrlFetcher(CachedGlideUrl glideUrl) {
            this.glideUrl = glideUrl;
            // Tag used when logging the not-modified message.
            this.tag = "InputStreamFetcher";
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public void cleanup() {
            // Closes the stream built from the last response; closing a ByteArrayInputStream has
            // no effect, and the catch covers the IOException that close declares.
            try {
                if(stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // do nothing (catching what is thrown)
            }
        }

        @Override
        public void cancel() {
            // Only sets a flag, so a download that has already started is not stopped.
            cancelled = true;
        }

        @Override
        public DataSource getDataSource() {
            // Reports LOCAL only when cacheWhenAvailable is set, whatever the actual origin of the
            // bytes.
            return glideUrl.getCacheSettings().cacheWhenAvailable ? DataSource.LOCAL : DataSource.REMOTE;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            // A cancelled fetch never calls the Glide callback. Only the listener is told, with
            // fromLocal false and status 0.
            if(cancelled) {
                final RequestFinishedListener listener = glideUrl.getListener();
                if(listener != null) {
                    listener.onRequestFinished(glideUrl, false, 0, "cancelled");
                }
                return;
            }
            new AsyncHttpDownloader(new HttpCallback() {
                @Override
                public void onResponse(byte[] data,
                                       int httpStatus,
                                       Map<String, String> headers,
                                       boolean fromCache,
                                       boolean isRedirectedToLocal) {
                    // Any non-null body counts as success, whatever the http status, and an empty
                    // array still yields a stream.
                    stream = data != null ? new ByteArrayInputStream(data) : null;
                    RequestFinishedListener listener;
                    if(stream != null) {
                        // The stream is kept in the field so that cleanup can close it after Glide
                        // has read it.
                        callback.onDataReady(stream);
                        listener = glideUrl.getListener();
                        if(listener != null) {
                            listener.onRequestFinished(glideUrl, fromCache, httpStatus, null);
                        }
                    } else {
                        // For example, a cache read that returns no data gives "Cache miss for
                        // url: " followed by the url. A network failure with status 500 gives the
                        // failure message ending in ", http status: 500".
                        final String message = fromCache
                                ? "Cache miss for url: " + glideUrl.toStringUrl()
                                : "Failed to receive response for: " + glideUrl.toStringUrl() + ", http status: " + httpStatus;
                        callback.onLoadFailed(new IOException(message));

                        listener = glideUrl.getListener();
                        if(listener != null) {
                            // On failure the listener receives status 0, even though the message
                            // may name the http status.
                            listener.onRequestFinished(glideUrl, fromCache, 0, message);
                        }
                    }
                    // Only responses served from the cache are logged, and the event type uses the
                    // same null-stream test as the success branch.
                    if(fromCache) {
                        AnalyticsTracker.INSTANCE.logEvent("downloader_downloadurl",
                                MapsKt.hashMapOf(TuplesKt.to(
                                        "event_type",
                                        stream != null ? "cache_hit" : "cache_miss"),
                                TuplesKt.to("url", glideUrl.toStringUrl())));
                    }
                }

                @Override
                public void onCancelled() {
                    final String message = "Canceled : " + glideUrl.toStringUrl();
                    callback.onLoadFailed(new IOException(message));

                    final RequestFinishedListener listener = glideUrl.getListener();
                    if(listener != null) {
                        // For cancellation, error and not-modified, fromLocal is taken from
                        // cacheWhenAvailable because these callbacks carry no source flag.
                        listener.onRequestFinished(glideUrl, glideUrl.getCacheSettings().cacheWhenAvailable, 0, message);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if(exception == null) {
                        // A null exception is replaced, so that Glide and the listener always get
                        // an exception whose message names the url.
                        exception = new IOException("Failed to receive response due to unhandled exception for: " +
                                glideUrl.toStringUrl());
                    }
                    final Exception ex = exception;
                    callback.onLoadFailed(ex);

                    final RequestFinishedListener listener = glideUrl.getListener();
                    if(listener != null) {
                        listener.onRequestFinished(
                                glideUrl,
                                glideUrl.getCacheSettings().cacheWhenAvailable,
                                0,
                                ex.getLocalizedMessage()
                        );
                    }
                }

                @Override
                public void onNotModified(byte[] data, Map<String, String> headers) {
                    final String message = "Not Modified : " + glideUrl.toStringUrl();
                    Log.d(tag, message);
                    // A 304 is reported to Glide as a failure and the data passed in is not used;
                    // the listener receives status 304.
                    callback.onLoadFailed(new IOException(message));

                    final RequestFinishedListener listener = glideUrl.getListener();
                    if(listener != null) {
                        listener.onRequestFinished(glideUrl, glideUrl.getCacheSettings().cacheWhenAvailable, 304, message);
                    }
                }
            }).download(glideUrl.toStringUrl(), null, glideUrl.getCacheSettings());
        }
    }

    public static final class GlideUrlLoaderFactory implements ModelLoaderFactory<CachedGlideUrl, InputStream> {
        @Override
        public ModelLoader<CachedGlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GlideUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
