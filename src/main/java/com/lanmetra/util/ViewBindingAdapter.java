package com.lanmetra.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Binding adapters of the app's layouts: margins, heights and tints bound to expressions.
 */
public class ViewBindingAdapter {

    /**
     * Sets the margins of the view; margin is added to each side.
     */
    public static void setMargins(View view, int margin, int top, int bottom, int left, int right) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin + left, margin + top, margin + right, margin + bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the height of the view: a value between 0 and 1 is a fraction of the parent's height (in a
     * ConstraintLayout), any other value a height in pixels or WRAP_CONTENT / MATCH_PARENT.
     */
    public static void setLayoutHeight(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (height > 0 && height < 1 && params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params;
            constraintParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            constraintParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
            constraintParams.matchConstraintPercentHeight = height;
        } else {
            params.height = (int) height;
        }
        view.setLayoutParams(params);
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setImageTint(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }
}
