/*
 * Every public entry point ends in the private showLogo, which finds or creates an image view
 * inside the view's logo loader container and cancels any load still pending on it. It then sizes
 * that image view to half the smaller of the given width and height and shows the cached logo
 * bitmap at that size, with an optional tint and alpha. showLogoLoader first sets the container's
 * background colour and shadow. When the container is missing, nothing changes; when the size is
 * zero or the cache has no bitmap, the image view is emptied and hidden.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.glide.AppRequestManager;

/**
 * The placeholder shown while an image loads: the app's logo (the "logo_loader" item of the local
 * cache) centred in the view's logo loader container, optionally tinted, faded or on a colour.
 */
public class LogoLoader {

    private static final String LOGO_CACHE_KEY = "logo_loader";
    private static final String LOGO_VIEW_TAG = "logo_loader";
    /**
     * Share of the smaller side the logo fills: a width of 300 and a height of 200 give a logo of
     * 100 pixels.
     */
    private static final float LOGO_SCALE = 0.5f;
    private static final float SHADOW_ELEVATION_DP = 2f;

    public static void showLogo(AppRequestManager requestManager, View view, int width, int height) {
        showLogo(requestManager, view, width, height, 0, 1.0f);
    }

    public static void showLogoWithTint(AppRequestManager requestManager, View view, int width, int height, int tintColor) {
        showLogo(requestManager, view, width, height, tintColor, 1.0f);
    }

    public static void showLogoLoader(AppRequestManager requestManager, View view, int width, int height, int backgroundColor, float alpha, boolean showShadow) {
        View container = view.findViewById(R.id.logo_loader_container);
        if (container != null) {
            container.setBackgroundColor(backgroundColor);
            // Elevation is in pixels, so the dp value is scaled by the screen density: 2 dp at
            // density 3.0 gives 6 pixels.
            container.setElevation(showShadow ? SHADOW_ELEVATION_DP * view.getResources().getDisplayMetrics().density : 0f);
        }
        showLogo(requestManager, view, width, height, 0, alpha);
    }

    public static void setLogoLoaderVisibility(View view, int visibility) {
        View container = view != null ? view.findViewById(R.id.logo_loader_container) : null;
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    private static void showLogo(AppRequestManager requestManager, View view, int width, int height, int tintColor, float alpha) {
        ImageView logoView = findLogoView(view);
        if (logoView == null) {
            return;
        }
        if (requestManager != null) {
            // Cancels any load the request manager still has on this view, which could otherwise
            // set its image over the logo.
            requestManager.clear(logoView);
        }

        // The cast truncates: min(301, 500) * 0.5 = 150.5 becomes 150. A size of 0 or less never
        // reaches the cache.
        int size = (int) (Math.min(width, height) * LOGO_SCALE);
        Bitmap logo = size > 0 ? LocalCache.getCachedBitmap(LOGO_CACHE_KEY, size) : null;
        if (logo == null) {
            // Emptied and hidden so that a logo from an earlier call does not stay on screen.
            logoView.setImageDrawable(null);
            logoView.setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        params.width = size;
        params.height = size;
        logoView.setLayoutParams(params);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setImageBitmap(logo);
        // A tint of 0 means none; SRC_IN paints the logo's opaque pixels in the tint colour. The
        // else branch drops a filter left by an earlier tinted call on the same view.
        if (tintColor != 0) {
            logoView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            logoView.clearColorFilter();
        }
        logoView.setAlpha(alpha);
        logoView.setVisibility(View.VISIBLE);
    }

    // The image view of the container: the container itself, its first image view, or one added to it
    private static ImageView findLogoView(View view) {
        View container = view != null ? view.findViewById(R.id.logo_loader_container) : null;
        if (container instanceof ImageView) {
            return (ImageView) container;
        }
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) container;
        // The tagged view is looked up first, so the view added on an earlier call is reused
        // instead of adding another.
        View tagged = group.findViewWithTag(LOGO_VIEW_TAG);
        if (tagged instanceof ImageView) {
            return (ImageView) tagged;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                return (ImageView) group.getChildAt(i);
            }
        }
        ImageView logoView = new ImageView(group.getContext());
        logoView.setTag(LOGO_VIEW_TAG);
        group.addView(logoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return logoView;
    }
}
