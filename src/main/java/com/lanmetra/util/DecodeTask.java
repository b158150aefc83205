/*
 * Decodes downloaded bytes off the main thread through DecodeProvider, caches the bitmap under the
 * request URL when asked, and hands it to the request callback on the main thread.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class DecodeTask extends AsyncTask<Object, Void, Bitmap> {
    final byte[] data;
    final ImageLoader.LoadRequest request;

    DecodeTask(ImageLoader loader, ImageLoader.LoadRequest request, byte[] data) {
        this.request = request;
        this.data = data;
    }
    
    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = ImageUtil.BitmapTasks.execute(new DecodeProvider(this));
        if (bitmap != null && request.cacheResult) {
            ImageLoader.cache.put(request.url, bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap data) {
        // A failed decode returns null and reaches no callback, so onError is not called.
        if (data != null && request.callback != null) {
            request.callback.onSuccess(data, false);
        }
    }
}
