package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding, scaling, tinting, rounding and blurring.
 */
public class ImageUtil
{
    private static final String TAG = "ImageUtil";

    /** Blur radius in pixels of the downscaled image. */
    private static final int BLUR_RADIUS = 8;

    /** Factor by which an image is downscaled before it is blurred. */
    private static final int BLUR_DOWNSCALE = 4;

    /**
     * Draws the icon over a copy of the background, tinted in the given colour, at the given place.
     */
    public static Bitmap drawWithTint(Bitmap background, Bitmap icon, Rect iconRect, int tintColor)
    {
        if (background == null) {
            return null;
        }
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (icon != null) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(icon, null, iconRect, paint);
        }
        return result;
    }

    /**
     * Scales the image to the given size and blurs it (a soft placeholder while the full image loads).
     */
    public static Bitmap createBlurredThumbnail(Bitmap source, int width, int height)
    {
        if (source == null) {
            return null;
        }
        Bitmap scaled = BitmapTasks.scaleBitmap(source, Math.max(1, width), Math.max(1, height), true);
        return BitmapTasks.blurBitmap(scaled);
    }

    /**
     * The bitmap work of the image loaders and views.
     */
    public static class BitmapTasks
    {
        /** Produces a bitmap, e.g. by decoding downloaded data. */
        public interface BitmapSupplier
        {
            Bitmap get();
        }

        /** Opens a new stream of encoded image data each time it is asked. */
        public interface BitmapStreamSource
        {
            InputStream getBitmapStream() throws IOException;
        }

        /**
         * Runs the supplier; when memory runs out, collects garbage and tries once more.
         *
         * @return the bitmap, or null when it could not be made
         */
        public static Bitmap execute(BitmapSupplier supplier)
        {
            try {
                return supplier.get();
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "Out of memory making a bitmap, retrying");
                System.gc();
                try {
                    return supplier.get();
                } catch (OutOfMemoryError e2) {
                    Log.e(TAG, "Out of memory making a bitmap");
                    return null;
                }
            }
        }

        /**
         * Decodes the image, subsampled as far as it stays at least minWidth wide (all of it when minWidth <= 0).
         */
        public static Bitmap decodeBitmap(final BitmapStreamSource source, final int minWidth)
        {
            return execute(new BitmapSupplier()
            {
                @Override
                public Bitmap get()
                {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        if (minWidth > 0) {
                            options.inJustDecodeBounds = true;
                            decode(source, options);
                            int sampleSize = 1;
                            while (options.outWidth / (sampleSize * 2) >= minWidth) {
                                sampleSize *= 2;
                            }
                            options.inSampleSize = sampleSize;
                            options.inJustDecodeBounds = false;
                        }
                        return decode(source, options);
                    } catch (IOException e) {
                        Log.e(TAG, "Could not read image: " + e);
                        return null;
                    }
                }
            });
        }

        private static Bitmap decode(BitmapStreamSource source, BitmapFactory.Options options) throws IOException
        {
            InputStream in = source.getBitmapStream();
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        /**
         * Scales the bitmap to the given width, keeping its aspect ratio.
         */
        public static Bitmap scaleToWidth(int width, Bitmap bitmap)
        {
            if (bitmap == null || width <= 0 || bitmap.getWidth() == width || bitmap.getWidth() == 0) {
                return bitmap;
            }
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter)
        {
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }

        /**
         * Draws the drawable into a new bitmap of the given size (its own size for -1).
         *
         * @param reuseBitmap when true, a bitmap drawable's own bitmap is returned if no other size is asked
         */
        public static Bitmap drawableToBitmap(Drawable drawable, int width, int height, boolean reuseBitmap)
        {
            if (drawable == null) {
                return null;
            }
            if (width <= 0) {
                width = drawable.getIntrinsicWidth();
            }
            if (height <= 0) {
                height = drawable.getIntrinsicHeight();
            }
            if (reuseBitmap && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    return bitmap;
                }
            }
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
            return bitmap;
        }

        /**
         * Draws the overlay, tinted in the given colour, over a copy of the bitmap (e.g. a logo on a map pin).
         */
        public static Bitmap tintBitmap(Bitmap bitmap, Bitmap overlay, Rect overlayRect, int tintColor)
        {
            return drawWithTint(bitmap, overlay, overlayRect, tintColor);
        }

        /**
         * Draws the bitmap scaled into width x height with rounded corners of the given radius.
         * A width or height <= 0 keeps the bitmap's own.
         */
        public static Bitmap roundCorners(Bitmap bitmap, int width, int height, double radius)
        {
            if (bitmap == null) {
                return null;
            }
            if (width <= 0) {
                width = bitmap.getWidth();
            }
            if (height <= 0) {
                height = bitmap.getHeight();
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setShader(shader);
            canvas.drawRoundRect(new RectF(0, 0, width, height), (float) radius, (float) radius, paint);
            return result;
        }

        /**
         * @return a copy of the bitmap that stays valid when the original is recycled.
         */
        public static Bitmap copyBitmap(Bitmap bitmap)
        {
            if (bitmap == null) {
                return null;
            }
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            return bitmap.copy(config, false);
        }

        /**
         * Returns a blurred copy of the bitmap, of the same size.
         */
        public static Bitmap blurBitmap(Bitmap bitmap)
        {
            if (bitmap == null) {
                return null;
            }
            int width = Math.max(1, bitmap.getWidth() / BLUR_DOWNSCALE);
            int height = Math.max(1, bitmap.getHeight() / BLUR_DOWNSCALE);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            // three box blurs come close to a gaussian blur
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, width, height, BLUR_RADIUS, true);
                boxBlur(pixels, width, height, BLUR_RADIUS, false);
            }
            small.setPixels(pixels, 0, width, 0, 0, width, height);
            return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        }

        /** One box blur along the rows (horizontal) or the columns of the pixels, in place. */
        private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal)
        {
            int lines = horizontal ? height : width;
            int length = horizontal ? width : height;
            int[] line = new int[length];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < length; i++) {
                    line[i] = pixels[horizontal ? l * width + i : i * width + l];
                }
                long a = 0, r = 0, g = 0, b = 0;
                int window = 2 * radius + 1;
                for (int i = -radius; i <= radius; i++) {
                    int c = line[Math.min(Math.max(i, 0), length - 1)];
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                }
                for (int i = 0; i < length; i++) {
                    int index = horizontal ? l * width + i : i * width + l;
                    pixels[index] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                    int out = line[Math.max(i - radius, 0)];
                    int in = line[Math.min(i + radius + 1, length - 1)];
                    a += (in >>> 24) - (out >>> 24);
                    r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                    g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                    b += (in & 0xFF) - (out & 0xFF);
                }
            }
        }
    }
}
