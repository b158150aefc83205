package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.lanmetra.util.ImageUtil;

/**
 * The significant advantage of this over the default ImageView is supporting Gravity attributes
 * (like android:gravity="center" on the normal TextView)
 */
public class BetterImageView extends ImageView {

    /**
     * Only a radius above zero changes bitmaps passed to setImageBitmap.
     */
    private double cornerRadius = 0;

    /**
     * NO_GRAVITY leaves the scale type and image matrix alone.
     */
    private int gravity = Gravity.NO_GRAVITY;

    /**
     * Fractions of the cropped overflow: 0 keeps the left or top edge, 1 the right or bottom edge,
     * 0.5 centres it.
     */
    private float focusX = 0, focusY = 0;

    public BetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            int[] set = new int[]{
                    android.R.attr.gravity
            };
            // With a single requested attribute, index 0 is always android:gravity.
            TypedArray ta = context.obtainStyledAttributes(attrs, set, defStyle, 0);
            int i = 0, len = set.length;
            if (i < len) {
                if (set[i] == android.R.attr.gravity) {
                    gravity = ta.getInt(i, Gravity.NO_GRAVITY);
                    if (gravity != Gravity.NO_GRAVITY) applyGravity();
                }
            }
            ta.recycle();
        }
    }

    /**
     * Only exact TOP, BOTTOM, LEFT, RIGHT or CENTER values move the focus; other values keep the
     * current focus but still switch to MATRIX.
     */
    private void applyGravity() {
        switch (gravity) {
            case Gravity.TOP:
                setFocus(0.5f, 0);
                break;
            case Gravity.BOTTOM:
                setFocus(0.5f, 1);
                break;
            case Gravity.LEFT:
                setFocus(0, 0.5f);
                break;
            case Gravity.RIGHT:
                setFocus(1, 0.5f);
                break;
            case Gravity.CENTER:
                setFocus(0.5f, 0.5f);
                break;
        }
        // ImageView applies the image matrix only in MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @SuppressWarnings("SameParameterValue")
    private void setFocus(float x, float y) {
        focusX = x;
        focusY = y;
    }

    private void updateImageMatrix() {
        // Don't change matrix when image is unloaded
        if (getDrawable() == null) return;

        // Let's assume for clarity that window and drawable are the same px size
        int windowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int windowHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = (getDrawable() != null) ? getDrawable().getIntrinsicWidth() : 0;
        int drawableHeight = (getDrawable() != null) ? getDrawable().getIntrinsicHeight() : 0;

        // Nothing? no reason to keep going
        if (drawableWidth == 0 || drawableHeight == 0) return;

        // These are how many px of the draw region is displayed in the window
        float normalOffsetPx; // Width or Height depends on whether we're left/right or top/bottom
        // Compares aspect ratios by cross-multiplying, so no division is needed; true means the
        // drawable is relatively wider than the window.
        boolean displayLeftRight = (drawableWidth * windowHeight > windowWidth * drawableHeight);
        if (displayLeftRight) {
            // Not all of the x of the drawable region is displayed, so we crop x
            normalOffsetPx = windowHeight / (float) drawableHeight;
        } else {
            // Not all of the y of the drawable region is displayed, so we crop y
            normalOffsetPx = windowWidth / (float) drawableWidth;
        }

        // In normal units, these are how much of the drawable's region is currently displayed in the window
        float normalDrawableWidth = windowWidth / normalOffsetPx;
        float normalDrawableHeight = windowHeight / normalOffsetPx;
        float x_range = drawableWidth - normalDrawableWidth;
        float y_range = drawableHeight - normalDrawableHeight;
        float normalSourceX = focusX * x_range;
        float normalSourceY = focusY * y_range;

        // This is the region the user sees (defined in normal units)
        RectF viewRect = new RectF(normalSourceX, normalSourceY, normalSourceX + normalDrawableWidth, normalSourceY + normalDrawableHeight);
        // This is the window (defined in px units)
        RectF windowRect = new RectF(0, 0, windowWidth, windowHeight);
        // Get the transform from the normal region that should be displayed to the px region in the window
        Matrix moveFromViewRegionToWindow = getImageMatrix();
        // Both rects have the window's aspect ratio, so FILL scales uniformly.
        moveFromViewRegionToWindow.setRectToRect(viewRect, windowRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(moveFromViewRegionToWindow);
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed once layout has set the final size.
        if (gravity != Gravity.NO_GRAVITY) updateImageMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so it uses the size held before this frame; onLayout
        // recomputes it afterwards.
        if (gravity != Gravity.NO_GRAVITY) updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }

    public void setCornerRadius(double radius) {
        this.cornerRadius = radius;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (cornerRadius > 0) {
            // Clears the background so it does not show through the rounded corners.
            setBackgroundColor(Color.TRANSPARENT);
            // Rounding uses the view's current size, so it should already be laid out.
            bm = ImageUtil.BitmapTasks.roundCorners(bm, getWidth(), getHeight(), cornerRadius);
        }
        super.setImageBitmap(bm);
    }
}
