package com.lanmetra.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.lanmetra.util.cache.CacheItem;

import java.io.InputStream;

public class TCAGlideModule extends AppGlideModule {

    /**
     * Sets the default request options: a fixed disk cache strategy and the {@link ChurchAppKey} signature.
     *
     * @param context the application context
     * @param builder builds a new glide config
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // DiskCacheStrategy.ALL caches both the source data and the transformed results. The
        // ChurchAppKey signature ties disk cache keys to the session timestamp, so a new timestamp
        // means new keys.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ChurchAppKey())
        );
    }

    /**
     * Registers the model loader factories for CachedGlideUrl and CacheItem models.
     *
     * @param context  the application context
     * @param glide    the current Glide instance
     * @param registry the Glide registry the loaders are added to
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Prepend places this loader ahead of Glide's built-in url loaders, so CachedGlideUrl
        // models reach GlideUrlLoader.handles first. The CacheItem loader is appended after any
        // loaders already registered for that type.
        registry.prepend(CachedGlideUrl.class, InputStream.class, new GlideUrlLoader.GlideUrlLoaderFactory());
        registry.append(CacheItem.class, InputStream.class, new CacheItemLoader.CacheItemLoaderFactory());
    }

    /**
     * @return false, Glide modules declared in the manifest are not parsed.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        // With manifest parsing off, this module is the only source of Glide configuration.
        return false;
    }
}
