/*
 * Glide bitmap transformation that center-crops the source into the requested outWidth by
 * outHeight and clips it to a rounded rectangle, with chosen corners left square. A white mask is
 * drawn first, then the source is drawn with SRC_IN so it shows only where the mask is opaque. The
 * cache key, hash and equality all cover the radius and the corner flags.
 */
package com.lanmetra.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BaseTransformation implements Transformation<Bitmap> {

    private BitmapPool pool;

    private float radius;
    private int corners;

    public RoundedCornersTransformation(Context context, float radius, int corners) {
        this(com.bumptech.glide.Glide.get(context).getBitmapPool(), radius, corners);
    }

    public RoundedCornersTransformation(BitmapPool pool, float radius, int corners) {
        this.pool = pool;
        this.radius = radius;
        this.corners = corners;
        this.transformId = 2;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        super.updateDiskCacheKey(messageDigest);
        // Corners and radius share one 32-byte buffer after the base key: the int in the first
        // four bytes and the float in the next four.
        messageDigest.update(ByteBuffer.allocate(32).putInt(corners).putFloat(radius).array());
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> input, int outWidth, int outHeight) {
        Bitmap source = input.get();
        Bitmap.Config config = (source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap bitmap = pool.get(outWidth, outHeight, config);
        if (bitmap == null) bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect outRect = new Rect(0, 0, outWidth, outHeight);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(outRect), radius, radius, paint);

        // square off the corners whose flag is set
        if ((corners & 1) == 1) { // bottom left
            // Filling a radius-sized square in a corner covers the rounded arc there, so that
            // corner of the mask becomes square.
            canvas.drawRect(new RectF(0, outHeight - radius, radius, outHeight), paint);
        }
        if ((corners & 2) == 2) { // bottom right
            canvas.drawRect(new RectF(outWidth - radius, outHeight - radius, outWidth, outHeight), paint);
        }
        if ((corners & 4) == 4) { // top left
            canvas.drawRect(new RectF(0, 0, radius, radius), paint);
        }
        if ((corners & 8) == 8) { // top right
            canvas.drawRect(new RectF(outWidth - radius, 0, outWidth, radius), paint);
        }

        // center-crop the source to the canvas aspect ratio
        float canvasRatio = (float) outWidth / outHeight;
        int bmpWidth = source.getWidth();
        int bmpHeight = source.getHeight();
        float bmpRatio;

        // bmpRatio is the source height that matches the canvas ratio at full width; if it fits,
        // the height is cropped to it, otherwise the width is cropped to height times ratio.
        // Example: source 400x300 into 100x100 gives ratio 1 and bmpRatio 400 > 300, so the width
        // becomes 300.
        if (!((bmpRatio = bmpWidth / canvasRatio) > bmpHeight)) {
            bmpHeight = (int) bmpRatio;
        } else {
            bmpWidth = (int) (bmpHeight * canvasRatio);
        }

        int left = (int) ((source.getWidth() - bmpWidth) / 2f);
        int top = (int) ((source.getHeight() - bmpHeight) / 2f);
        // Right and bottom mirror left and top, so the crop is centered; for the 400x300 case left
        // is 50, top is 0 and the rect is (50, 0, 350, 300).
        Rect srcRect = new Rect(
                left,
                top,
                source.getWidth() - left,
                source.getHeight() - top);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, srcRect, outRect, paint);
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).corners == corners;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Radius is truncated to an int here, so radii 4.2 and 4.8 share a hash; equal objects
        // still hash alike because equals compares the exact float.
        result = 31 * result + (int) radius;
        result = 31 * result + corners;
        return result;
    }
}
