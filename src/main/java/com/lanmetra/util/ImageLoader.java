/*
 * Loads images by URL into ImageViews or lists through one shared in-memory LRU cache. Each load
 * builds a LoadRequest whose targetDensity holds a pixel width. enqueue answers from the cache
 * when it can, or else hands the request to DownloadManager with this loader as listener. Finished
 * downloads go to a DecodeTask, which caches the bitmap and calls back, while failures call
 * onError and clear the request. View loads tag the ImageView with its URL so callbacks only draw
 * into views still expecting it, and they wait for layout when the width is unknown.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.transform.ColorFilterTransformation;
import com.lanmetra.util.http.DownloadManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageLoader implements DownloadManager.DownloadListener {
    /**
     * Keyed by URL and sized in kilobytes; the private constructor assigns it when INSTANCE is
     * created during class initialisation, and DecodeTask writes to it too.
     */
    static LruCache<String, Bitmap> cache ;

    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap, boolean isCached);
        void onError();
    }

    public interface ImageViewCallback {
        void onLoaded(ImageView targetView, boolean isCached);
        void onFailed(ImageView targetView);
    }

    /**
     * Hears that an image was set on its view (the legacy screens' callback).
     */
    public interface ImageLoadDelegate {
        void imageLoadComplete(ImageView imageView);
    }

    /**
     * Adapts the legacy delegate: success forwards to imageLoadComplete when a delegate exists,
     * and failure is ignored.
     */
    private static ImageViewCallback toViewCallback(final ImageLoadDelegate delegate) {
        return new ImageViewCallback() {
            @Override
            public void onLoaded(ImageView targetView, boolean isCached) {
                if (delegate != null) {
                    delegate.imageLoadComplete(targetView);
                }
            }

            @Override
            public void onFailed(ImageView targetView) {
            }
        };
    }

    public static boolean isCached(String u) {
        return u != null && cache.get(u) != null;
    }

    private static ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Inner class, so each request belongs to the loader instance; enqueue creates one per load,
     * and it travels through DownloadManager as the request object. targetDensity holds a pixel
     * width, and 0 turns scaling off.
     */
    class LoadRequest {
        public String url;
        public boolean cacheResult;
        public boolean scaleToDensity;
        public int targetDensity;
        public BitmapCallback callback;

        public LoadRequest(String url, boolean cacheResult, boolean scale, int targetDensity, BitmapCallback callback) {
            this.url = url;
            this.cacheResult = cacheResult;
            this.scaleToDensity = scale;
            this.targetDensity = targetDensity;
            this.callback = callback;
        }

        /**
         * Drops the URL and callback once a request is answered, so the finished request no longer
         * holds the caller's callback or the views it captures.
         */
        public void reset() {
            this.url = null;
            this.cacheResult = false;
            this.scaleToDensity = false;
            this.targetDensity = 0;
            this.callback = null;
        }
    }

    private ImageLoader() {
        // Budget in kilobytes is a fifth of the heap, capped at 51200 KB; a 256 MB heap gives
        // 52428 KB, so the cap applies.
        final int memClass = (int) ((int) (Runtime.getRuntime().maxMemory() / 1024) * 0.20f);

        int cacheSize = memClass;
        cacheSize = Math.min(cacheSize, 50 * 1024);

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Uses the same kilobyte unit as the budget, so entry sizes and maxSize compare
                // directly.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Picks a power-of-two subsample factor from the bounds in options. A 2000x1000 image with
     * 400x400 requested gives halves of 1000x500, doubles once to 2, and stops because 250 is not
     * above 400. Images already within the request keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Evicts every entry, then requests a garbage collection.
     */
    public static void clearCache() {
        Log.i("ImageLoader", "Cache was emptied");
        cache.evictAll();
        System.gc();
    }

    /**
     * Wraps an ImageView target: the bitmap is set only when the view's tag still equals this URL,
     * while the callback is told either way.
     */
    private static BitmapCallback createViewCallback(final ImageView target, final String url, final ImageViewCallback callback) {
        return new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isCached) {
                if (target != null) {
                    //make sure the target view still expects this url and wasn't reassigned between the start of the request and the completion of the download
                    if (url.equals((String) target.getTag())) {
                        target.setImageBitmap(bitmap);
                    }
                }

                if (callback != null) {
                    callback.onLoaded(target, isCached);
                }
            }

            @Override
            public void onError() {
                // Clearing the tag lets a later doLoad for the same URL on this view start again
                // instead of being skipped as already in flight.
                if (target != null && isTagMatching(target, url)) {
                    target.setImageBitmap(null);
                    target.setTag(null);
                }

                if (callback != null) {
                    callback.onFailed(target);
                }
            }
        };
    }

    /**
     * Collects bitmaps into a list, and callbacks get a null view because no view is involved.
     */
    private static BitmapCallback createListCallback(final List<Bitmap> list, final ImageViewCallback callback) {
        return new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isCached) {
                if (list != null) {
                    list.add(bitmap);
                }

                if (callback != null) {
                    callback.onLoaded(null, isCached);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        };
    }

    /**
     * True only for a String tag equal to url.
     */
    public static boolean isTagMatching(ImageView view, String url) {
        Object tag = view.getTag();
        return tag != null && tag instanceof String && ((String) tag).equals(url);
    }

    public static void load(final ImageView target, final String url, boolean cacheResult) {
        load(target, url, cacheResult, false);
    }

    public static void load(final ImageView target, final String url, boolean cacheResult, ImageViewCallback callback) {
        load(target, url, cacheResult, false, callback);
    }

    public static void load(final ImageView target, final String url, boolean cacheResult, boolean scaleToDensity) {
        ImageViewCallback callback = null;
        BitmapCallback bitmapCallback = createViewCallback(target, url, callback);
        doLoad(target, url, cacheResult, scaleToDensity, bitmapCallback);
    }

    public static void doLoad(final ImageView target, final String url, boolean cacheResult, boolean scaleToDensity, BitmapCallback bitmapCallback) {
        if (target == null || url == null) { return; }

        // ignore requests that are already being fulfilled
        if (isTagMatching(target, url)) {
            return;
        }
        // The tag is set before enqueueing so that callbacks can compare it. It stays set after
        // success, so a repeat request for the URL a view already shows or is loading returns
        // early above.
        target.setTag(url);

        // The view width becomes targetDensity, so downloads decode toward it and cached hits are
        // rescaled to it.
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            // Image size has already been determined
            INSTANCE.enqueue(url, cacheResult, scaleToDensity, target.getWidth(), bitmapCallback);
        } else {
            // Must wait until view layout can be read to determine image size
            final WeakReference<ImageView> viewRef = new WeakReference<>(target);
            // The weak reference keeps the listener from holding the view alive. The listener
            // removes itself on its first pre-draw so the load is enqueued once, and it returns
            // true so drawing proceeds.
            target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    ImageView view = viewRef.get();
                    if (view == null) {
                        // If the view is gone, nothing is enqueued and the listener stays
                        // registered.
                        return true;
                    }

                    // view has been layed out and we can read its size
                    if (view.getViewTreeObserver().isAlive()) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    INSTANCE.enqueue(url, cacheResult, scaleToDensity, view.getWidth(), bitmapCallback);
                    return true;
                }
            });
        }
    }

    public static void load(final ImageView target, final String url, boolean cacheResult, boolean scaleToDensity, ImageViewCallback callback) {
        BitmapCallback bitmapCallback = createViewCallback(target, url, callback);
        doLoad(target, url, cacheResult, scaleToDensity, bitmapCallback);
    }

    public static void load(final ImageView target, final String url, boolean cacheResult, ImageLoadDelegate delegate) {
        load(target, url, cacheResult, toViewCallback(delegate));
    }

    /**
     * Loads the image at the view's current width, without waiting for the view's layout.
     */
    public static void loadImmediately(final ImageView target, final String url, boolean cacheResult, ImageLoadDelegate delegate) {
        // Unlike doLoad, this does not skip a URL the view is already tagged with. A view not yet
        // laid out gives width 0, which turns off scaling of cached hits.
        if (target == null || url == null) {
            return;
        }
        target.setTag(url);
        INSTANCE.enqueue(url, cacheResult, false, target.getWidth(), createViewCallback(target, url, toViewCallback(delegate)));
    }

    public static void load(List<Bitmap> list, String url, boolean cacheResult) {
        loadList(list, url, cacheResult, null);
    }

    public static void loadList(List<Bitmap> list, String url, boolean cacheResult, ImageViewCallback callback) {
        loadList(list, url, cacheResult, callback, 0);
    }

    /**
     * scaleToDensity is on, but with contextWidth 0, as the shorter overloads pass, DecodeProvider
     * skips scaling and decodes at full size.
     */
    public static void loadList(List<Bitmap> list, String url, boolean cacheResult, ImageViewCallback callback, int contextWidth) {
        BitmapCallback bitmapCallback = createListCallback(list, callback);
        INSTANCE.enqueue(url, cacheResult, true, contextWidth, bitmapCallback);
    }

    public static void loadGlide(AppRequestManager glide, final ImageView target, int imageType, int color, String imageUrl) {
        if (target == null || imageUrl == null) {
            return;
        }

        // The Glide signature mixes the URL with the session timestamp, so entries Glide cached
        // under another timestamp are not reused; the color filter tints the result.
        GlideImageLoader.loadImageWithOptions(LocalCache.getCacheImageItem(imageUrl, imageType), glide, new com.bumptech.glide.request.RequestOptions(), null)
                .signature(new com.bumptech.glide.signature.ObjectKey(String.format("%s_%s", imageUrl, TheChurchApp.getSessionTimestamp())))
                .transform(new ColorFilterTransformation(target.getContext(), color))
                .into(target);
    }

    /**
     * Cache hits are answered synchronously on the calling thread; otherwise the request object
     * travels through DownloadManager and comes back to the listener methods below.
     */
    private void enqueue(String url, boolean cacheResult, boolean scaleToDensity, int contextWidth, BitmapCallback callback) {
        LoadRequest job = new LoadRequest(url, cacheResult, scaleToDensity, contextWidth, callback);
        if (!shouldBeginDownload(job.url, null, job)) {
            return;
        }

        DownloadManager.download(job.url, job, this);
    }

    /**
     * Removes one URL's bitmap from the shared cache; removeItemFromCache does the same.
     */
    public static void evict(String url) {
        ImageLoader.cache.remove(url);
    }

    public static void removeItemFromCache(String url) {
        evict(url);
    }

    /**
     * Cancels the downloads still waiting or running for this loader.
     */
    public void clearQueue() {
        DownloadManager.cancelDownloads(this);
    }

	@Override
	public void onProgressChanged(String url, Object data, long bytesRead, long totalBytes, long transferRateBps) {
	}

	@Override
	public void onDownloadCancelled(String url, String hash, Object data) {
	}

	@Override
	public void onDownloadComplete(byte[] data, String url, String hash, Object requestObject) {
		LoadRequest job = (LoadRequest) requestObject;
		// The thread pool lets decodes run in parallel instead of on AsyncTask's default serial
		// executor.
		new DecodeTask(this, job, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDownloadFailed(String url, String hash, Object requestObject) {
        // enqueue passes its LoadRequest as the request object, which DownloadManager hands back
        // here.
        LoadRequest job = (LoadRequest) requestObject;

        if (job.callback != null) {
            job.callback.onError();
        }

		job.reset();
	}

	@Override
	public boolean shouldBeginDownload(String url, String hash, Object requestObject) {
        LoadRequest job = (LoadRequest) requestObject;
		// Cached hits are rescaled whenever targetDensity is positive, regardless of
		// scaleToDensity; a view 300 pixels wide gets scaleToWidth(300, bitmap).
		if (cache.get(job.url) != null) {
			// its as good as done! bitmap is already cached
			Log.d("ImageLoader", "Skipping job and using cached bitmap for " + job.url);

			Bitmap bitmap = cache.get(job.url);
            if (job.targetDensity > 0) {
                bitmap = ImageUtil.BitmapTasks.scaleToWidth(job.targetDensity, bitmap);
            }

            if (job.callback != null) {
                job.callback.onSuccess(bitmap, true);
            }
			job.reset();
			// False tells the caller not to download; the callback has already run with isCached
			// true.
			return false;
		} else {
			return true;
		}
	}
}
