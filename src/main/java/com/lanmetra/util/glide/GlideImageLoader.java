package com.lanmetra.util.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Helpers for loading images through an {@link AppRequestManager}.
 */
public final class GlideImageLoader {

    /**
     * Holds no state; each call delegates to the static load.
     */
    public static final Companion companion = new Companion();

    /**
     * The loaders as an object, for callers that hold one.
     */
    public static final class Companion {
        public AppRequestBuilder<Drawable> load(Object url, AppRequestManager glide) {
            return GlideImageLoader.load(url, glide);
        }
    }

    /**
     * Same as load for a String, so it always takes the CachedGlideUrl path.
     */
    public static AppRequestBuilder<Drawable> load2(String url, AppRequestManager glide) {
        return load(url, glide);
    }

    /**
     * Loads an item with the default request options and no listener.
     *
     * @param url The item to load.
     * @param glide The glide context.
     * @return The builder to further customize the request.
     */
    public static AppRequestBuilder<Drawable> load(Object url, AppRequestManager glide) {
        return GlideImageLoader.loadImageWithOptions(url, glide, defaultRequestOptions(), null /* no listeners */);
    }

    /**
     * @return The default request options for a glide image (center crop).
     */
    public static RequestOptions defaultRequestOptions() {
        // Only center crop is set here; Glide still applies the manager's default options
        // underneath, including the disk cache strategy and signature from TCAGlideModule.
        RequestOptions options = new RequestOptions();
        return options.centerCrop();
    }

    /**
     * Loads an item with Glide in the context of the app. A string item is loaded as a cache-only
     * {@link CachedGlideUrl} with a 400 ms cross fade; a second request for the same url, which uses
     * the cache when available and falls back to the cache-only request on error, is attached as its
     * thumbnail. Any other item is loaded as it is.
     *
     * @param item The item to load.
     * @param glide The glide context.
     * @param requestOptions The request options to use.
     * @param listener An optional listener, set to null in order to ignore.
     * @return The builder to further customize the request.
     */
    public static AppRequestBuilder<Drawable> loadImageWithOptions(Object item,
                                                                   AppRequestManager glide,
                                                                   RequestOptions requestOptions,
                                                                   RequestFinishedListener listener) {
        final String url;
        // Only String items take the cached url path; any other type, such as a CacheItem, is
        // loaded directly.
        if (item instanceof String) {
            url = (String) item;
        } else {
            url = null;
        }
        // The same 400 ms cross fade is applied to the main, thumbnail and error requests.
        final DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade(400);
        final AppRequestBuilder<Drawable> requestBuilder;
        if (url != null) {
            final CachedGlideUrl.CachedGlideUrlBuilder cacheBuilder = new CachedGlideUrl.CachedGlideUrlBuilder(url);
            cacheBuilder.forceCache();
            cacheBuilder.setListener(listener);
            final CachedGlideUrl forceCache = cacheBuilder.build();
            final CachedGlideUrl.CachedGlideUrlBuilder remoteBuilder = new CachedGlideUrl.CachedGlideUrlBuilder(url);
            remoteBuilder.cacheWhenAvailable();
            remoteBuilder.setListener(listener);
            final CachedGlideUrl fromServer = remoteBuilder.build();
            // The listener is attached to both urls, and the force-cache url is loaded twice (main
            // and error), so one call can notify the listener several times. The main and
            // thumbnail requests run together.
            requestBuilder = glide.loadImage(forceCache)
                    .apply(requestOptions)
                    .transition(transitionOptions)
                    .thumbnail(glide.loadImage(fromServer)
                            .apply(requestOptions)
                            .transition(transitionOptions)
                            .error(glide.loadImage(forceCache)
                                    .apply(requestOptions)
                                    .transition(transitionOptions)
                    ));
        } else {
            // Non-string items get no cross fade.
            requestBuilder = glide.loadImage(item).apply(requestOptions);
        }
        return requestBuilder;
    }

    /**
     * Loads a bitmap for the provided item.
     *
     * @param item The item to load.
     * @param glide The glide context.
     * @return The builder to further customize the request.
     */
    public static AppRequestBuilder<Bitmap> loadBitmap(Object item, AppRequestManager glide) {
        // Applies none of the defaultRequestOptions; only the manager's defaults apply.
        final AppRequestBuilder<Bitmap> bitmapBuilder = glide.asBitmap().load(item);
        return bitmapBuilder;
    }
}
