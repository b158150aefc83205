/*
 * Extends GlideUrl with a FeedRequest of cache settings and an optional RequestFinishedListener,
 * both of which GlideUrlLoader reads later. Urls are made through the nested builder, which
 * records the chosen cache mode, turns force-cache into a Cache-Control header and copies the
 * settings onto the built url.
 */
package com.lanmetra.util.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.http.FeedRequest;

/**
 * A {@link GlideUrl} that carries the cache settings for its request and an optional
 * {@link RequestFinishedListener}.
 */
public final class CachedGlideUrl extends GlideUrl {

    public CachedGlideUrl(String url, Headers headers) {
        super(url, headers);
        // Each url starts with its own new FeedRequest, which the builder then fills in.
        cacheSettings = new FeedRequest();
    }

    private RequestFinishedListener listener;
    private final FeedRequest cacheSettings;

    public final RequestFinishedListener getListener() {
        return listener;
    }

    public final FeedRequest getCacheSettings() {
        return cacheSettings;
    }

    public final void setListener(RequestFinishedListener listener) {
        this.listener = listener;
    }

    public static final class CachedGlideUrlBuilder {

        private final FeedRequest cacheSettings;
        private String url;
        private RequestFinishedListener listener;

        public CachedGlideUrlBuilder(String url) {
            cacheSettings = new FeedRequest();
            this.url = url;
        }

        public final CachedGlideUrl build() {
            final LazyHeaders.Builder requestBuilder = new LazyHeaders.Builder();
            // A forced cache request sends Cache-Control: max-age=0 among the url's headers.
            if (cacheSettings.forceCache) {
                requestBuilder.addHeader("Cache-Control", "max-age=0");
            }
            String url = this.url;
            Headers headers = requestBuilder.build();
            CachedGlideUrl cachedGlideUrl = new CachedGlideUrl(url, headers);
            cachedGlideUrl.setListener(listener);
            // The cacheWhenAvailable and forceCache flags are copied onto the url's settings.
            // GlideUrlLoader.handles accepts the url only when one of them is true.
            cachedGlideUrl.getCacheSettings().cacheWhenAvailable = this.cacheSettings.cacheWhenAvailable;
            cachedGlideUrl.getCacheSettings().forceCache = this.cacheSettings.forceCache;
            return cachedGlideUrl;
        }

        /**
         * Enables the cache for the request; the cache is used when available unless the url is local.
         *
         * @return Returns the custom URL builder to continue.
         */
        public final CachedGlideUrlBuilder cacheWhenAvailable() {
            cacheSettings.useCache = true;
            // A url that AssetUtil.isLocalUrl reports as local keeps cacheWhenAvailable false,
            // while useCache is still set.
            cacheSettings.cacheWhenAvailable = !AssetUtil.isLocalUrl(url);
            return this;
        }

        public final CachedGlideUrlBuilder forceCache() {
            this.cacheSettings.useCache = true;
            // Both cacheWhenAvailable and forceCache may be called on one builder; build then adds
            // the Cache-Control header and copies both flags.
            this.cacheSettings.forceCache = true;
            return this;
        }

        public final CachedGlideUrlBuilder setListener(RequestFinishedListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
