/*
 * Supplies a bitmap decoded from a DecodeTask's bytes, optionally downsampled and density-scaled
 * so that its width lands near the request's targetDensity, which ImageLoader fills with a pixel
 * width.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class DecodeProvider implements ImageUtil.BitmapTasks.BitmapSupplier {
    final DecodeTask task;

    DecodeProvider(DecodeTask t) {
        task = t;
    }

    @Override
    public Bitmap get() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (task.request.scaleToDensity && task.request.targetDensity > 0) {
            // Decode image size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(task.data, 0, task.data.length, options);

            options.inDensity = options.outWidth;
            options.inSampleSize = ImageLoader.calculateInSampleSize(options,
                    task.request.targetDensity, task.request.targetDensity);
            options.inScaled = true;
            // BitmapFactory scales by inTargetDensity/inDensity after sampling: a 2000x1000 image
            // with target 400 gets inSampleSize 2, decodes 1000 wide, then scales by 800/2000 to
            // 400 wide.
            options.inTargetDensity = task.request.targetDensity * options.inSampleSize;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(task.data, 0, task.data.length, options);
    }
}
