/*
 * Glide bitmap transformation that repaints the source at its own size in a single color while
 * keeping each pixel's alpha. Its disk key is the transform id followed by the color, and equality
 * depends on the color alone.
 */
package com.lanmetra.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ColorFilterTransformation extends BaseTransformation implements Transformation<Bitmap> {

    private BitmapPool pool;

    private int color;

    public ColorFilterTransformation(Context context, int color) {
        this(com.bumptech.glide.Glide.get(context).getBitmapPool(), color);
    }

    public ColorFilterTransformation(BitmapPool pool, int color) {
        this.pool = pool;
        this.color = color;
        this.transformId = 1;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        super.updateDiskCacheKey(messageDigest);
        messageDigest.update(ByteBuffer.allocate(32).putInt(color).array());
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> input, int outWidth, int outHeight) {
        Bitmap source = input.get();
        // outWidth and outHeight are not used; the result has the source's dimensions.
        int width = source.getWidth();
        int height = source.getHeight();
        // A bitmap without a reported config falls back to ARGB_8888; the pool is tried first, and
        // a new bitmap is made only when it returns null.
        Bitmap.Config config = (source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap bitmap = pool.get(width, height, config);
        if (bitmap == null) bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN with the color as source keeps the color's RGB and multiplies its alpha by the
        // source pixel's alpha, so transparent areas stay transparent and everything else takes
        // the color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation
                && ((ColorFilterTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        // With transformId 1 the base hash is 32, so red 0xFFFF0000 (-65536) hashes to 31*32 -
        // 65536 = -64544.
        return 31 * super.hashCode() + color;
    }
}
