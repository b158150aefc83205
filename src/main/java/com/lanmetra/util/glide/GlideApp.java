package com.lanmetra.util.glide;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API: the request manager of a screen, as the {@link AppRequestManager} that
 * Glide makes for this app.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static AppRequestManager with(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
