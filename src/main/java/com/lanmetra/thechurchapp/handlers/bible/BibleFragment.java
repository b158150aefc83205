/*
 * Hosts the React Native component registered as "Bible" for a navigation handler, and adjusts the
 * top bar theme and the view background around what the parent fragment builds. When the handler
 * asks for a transparent top bar, the inherited theme builder loses its background image and tint
 * before it is used. The root view is filled with the primary color of the app's theme palette.
 */
package com.lanmetra.thechurchapp.handlers.bible;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ThemeUtils;

public final class BibleFragment extends ReactNativeHandlerFragment {

    /**
     * The no-argument form leaves the handler unset, so the top bar code checks the handler for
     * null before it reads the style.
     */
    public BibleFragment() {}

    @SuppressLint("ValidFragment")
    public BibleFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override public String getReactMainComponentName() {
        return "Bible";
    }

    @Override public ThemeUtils.ThemeBuilder getThemeBuilderForTopBar() {
        ThemeUtils.ThemeBuilder themeBuilder = super.getThemeBuilderForTopBar();

        // clear top bar background and tint when a transparent top bar is requested
        if (handler != null && handler.topBarStyle == HeaderStyle.TRANSPARENT) {
            themeBuilder.setBackgroundImage(null);
            themeBuilder.setTintColor(null);
            themeBuilder.setTheme("theme");
        }

        return themeBuilder;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The parent may return null; only a real view gets the palette color.
        if (view != null) {
            view.setBackgroundColor(ColorUtils.parseColor(ApplicationInstance.getThemePalette().primary));
        }

        return view;
    }
}
