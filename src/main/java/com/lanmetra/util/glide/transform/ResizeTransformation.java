/*
 * Glide bitmap transformation that replaces the source with the result of
 * ImageUtil.createBlurredThumbnail at the configured width and height, ignoring the size Glide
 * requests. Its disk key adds the hash code, which combines transform id, width and height, and
 * equality compares width and height.
 */
package com.lanmetra.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.lanmetra.util.ImageUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ResizeTransformation extends BaseTransformation implements Transformation<Bitmap> {

    private BitmapPool pool;

    private int width;
    private int height;

    public ResizeTransformation(Context context, int width, int height) {
        this(com.bumptech.glide.Glide.get(context).getBitmapPool(), width, height);
    }

    public ResizeTransformation(BitmapPool pool, int width, int height) {
        this.pool = pool;
        this.width = width;
        this.height = height;
        this.transformId = 1;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        super.updateDiskCacheKey(messageDigest);
        // Example: 100x50 gives (31*32 + 100)*31 + 50 = 33902, written as four bytes in a 32-byte
        // buffer after the base key.
        messageDigest.update(ByteBuffer.allocate(32).putInt(this.hashCode()).array());
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> input, int outWidth, int outHeight) {
        Bitmap source = input.get();
        Bitmap bitmap = ImageUtil.createBlurredThumbnail(source, width, height);
        // The new bitmap is wrapped so Glide can return it to this pool when the resource is
        // released.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeTransformation
                && ((ResizeTransformation) o).width == width
                && ((ResizeTransformation) o).height == height;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
