/*
 * Lets Glide read CacheItem models from the app's local cache. For each item, the loader builds a
 * fetcher that opens a stream through LocalCache.getCacheItemStream, hands it to Glide and closes
 * it on cleanup. The factory creates the loader when TCAGlideModule registers it.
 */
package com.lanmetra.util.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.lanmetra.util.cache.CacheItem;
import com.lanmetra.util.cache.LocalCache;

import java.io.IOException;
import java.io.InputStream;

public final class CacheItemLoader implements ModelLoader<CacheItem, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(CacheItem cacheItem, int width, int height, Options options) {
        // Glide's cache entries are keyed by the CacheItem itself through ObjectKey, which uses
        // its equals and hashCode. The width, height and options are not used.
        return new ModelLoader.LoadData<>(new ObjectKey(cacheItem), new CacheItemFetcher(cacheItem));
    }

    @Override
    public boolean handles(CacheItem cacheItem) {
        // Every CacheItem is accepted.
        return true;
    }

    public static final class CacheItemFetcher implements DataFetcher<InputStream> {

        private boolean cancelled;
        private final CacheItem cacheItem;
        private final FetchSource source;
        private InputStream stream;

        enum FetchSource {
            DEFAULT,
            CACHE_ITEM
        }

        public CacheItemFetcher(CacheItem cacheItem) {
            this.cacheItem = cacheItem;
            // The source is fixed at CACHE_ITEM, so getDataSource reports LOCAL and loadData opens
            // the cache stream.
            this.source = FetchSource.CACHE_ITEM;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public void cleanup() {
            // Closes the stream opened by loadData after Glide has used the data; a close error is
            // ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // do nothing (catching what is thrown)
            }
        }

        @Override
        public void cancel() {
            // Only sets a flag. loadData checks it once at its start, so a load that is already
            // under way is not stopped.
            cancelled = true;
        }

        @Override
        public DataSource getDataSource() {
            return source == FetchSource.CACHE_ITEM ? DataSource.LOCAL : DataSource.REMOTE;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            // A cancelled fetch returns without calling the callback.
            if (cancelled) {
                // the fetcher was cancelled before it could finish
                return;
            }
            IOException error = null;
            try {
                switch (source) {
                    case CACHE_ITEM:
                        stream = LocalCache.getCacheItemStream(cacheItem);
                        break;
                    default:
                        break;
                } // end switch
            } catch (IOException ex) {
                // unable to obtain the stream
                error = ex;
            }
            if (stream != null) {
                // pass stream to consumer
                callback.onDataReady(stream);
            } else {
                // A null stream with no exception still fails the load, with a generic
                // IOException.
                callback.onLoadFailed(error != null ? error : new IOException("Unable to obtain input stream"));
            }
        }
    }

    public static final class CacheItemLoaderFactory implements ModelLoaderFactory<CacheItem, InputStream> {

        @Override
        public ModelLoader<CacheItem, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CacheItemLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
