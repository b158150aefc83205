/*
 * Static helpers for Android views: show or hide a view by a flag, inflate a layout, convert dp
 * and sp to whole pixels with the display metrics of AppUtil's context, and recursively detach
 * background drawables and child views from a view tree.
 */
package com.lanmetra.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    /**
     * Inverts the flag and delegates, so a null view is ignored here too.
     */
    public static void hideConditionally(View view, boolean hideConditions) {
        showConditionally(view, !hideConditions);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void showConditionally(View view, boolean showConditions) {
        if (view != null) {
            if (showConditions) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a non-null root, LayoutInflater attaches the new view to root and returns root, not the
     * inflated view.
     */
    public static View inflate(int resource, ViewGroup root, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(resource, root);
    }

    /**
     * The cast truncates toward zero. Example: 1.5 dp at density 1.5 gives 2.25, which becomes 2
     * pixels.
     */
    public static int pixelsFromDIP(double dip) {
        Context context = AppUtil.getContext();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip, context.getResources().getDisplayMetrics());
    }

    /**
     * The sp unit also scales with the user's font size setting, so the same sp value can give
     * more pixels than the same dp value.
     */
    public static int pixelsFromSP(double sp) {
        Context context = AppUtil.getContext();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides the resource's pixel size by the display density, not by the font scale. Example: 48
     * px at density 2.0 returns 24.
     */
    public static float getDimensionInSP(Context context, int dimenResource) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float pixels = context.getResources().getDimension(dimenResource);
        return (pixels / SCALE);
    }

    /**
     * Clears each background's callback, so the drawable no longer points back at its view. It
     * recurses into every child before removing it.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                // All children are visited before removeAllViews, so the indices stay valid during
                // the loop.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // Some ViewGroup subclasses throw from removeAllViews, for example AdapterView's
                // UnsupportedOperationException. Any such exception is swallowed, and the rest of
                // the tree is still processed.
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (Exception ex) {
                }
            }
        }
    }
}
