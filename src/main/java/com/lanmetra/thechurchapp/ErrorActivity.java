/*
 * Builds an ErrorFragment from the intent extras, adds it under the FragmentContent tag, and lets
 * that fragment supply the top and bottom bar themes once the tag lookup finds it. Intent extras
 * control the options menu and an extra now-playing button, and both also depend on the current
 * app instance showing a top bar. Back closes an open overlay before default handling runs.
 */
package com.lanmetra.thechurchapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ThemeUtils;

/**
 * Hosts an {@link ErrorFragment}.
 */
public class ErrorActivity extends BaseActivity {

    private ErrorFragment errorFragment = null;
    private boolean showNowPlayingButton = true;

    @Override
    public boolean shouldShowOptionsMenu() {
        Bundle b = getIntent().getExtras();
        // All three must hold: the base class allows a menu, the app's showTopBar option is set,
        // and the showOptionsMenu extra is true (it defaults to true when absent).
        return super.shouldShowOptionsMenu() && ApplicationInstance.getCurrentInstance().displayOptions.showTopBar && b.getBoolean("showOptionsMenu", true);
    }

    @Override
    protected boolean isToolbarMenuEnabled() {
        return super.isToolbarMenuEnabled() && shouldShowOptionsMenu();
    }

    @Override
    public ThemeUtils.ThemeBuilder getTopBarTheme() {
        // Until the fragment transaction has executed, the tag lookup returns null and the base
        // theme is used.
        HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");
        if (fragment != null) return fragment.getThemeBuilderForTopBar();

        return super.getTopBarTheme();
    }

    @Override
    public ThemeUtils.ThemeBuilder getBottomBarTheme() {
        HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");
        if (fragment != null) return fragment.getThemeBuilderForBottomBar();

        return super.getBottomBarTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.fragment_host_activity);

        Bundle b = getIntent().getExtras();
        // Computed once at creation, so the now-playing button depends on the extras at that
        // moment and appears only if the options menu is shown.
        showNowPlayingButton = shouldShowOptionsMenu() && b.getBoolean("showNowPlayingButton", true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        errorFragment = new ErrorFragment();
        // The whole extras bundle becomes the fragment's arguments, so the error image, text and
        // retry keys travel in the same intent that opened this activity.
        errorFragment.setArguments(b);
        fragmentTransaction.add(R.id.fragment_container, errorFragment, "FragmentContent");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //if we have an overlay, close it
            if (isOverlayShowing()) {
                closeOverlay();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The findItem check keeps repeated prepare calls from adding the button twice.
        if (showNowPlayingButton && menu.findItem(R.id.nowPlayingButton) == null) {
            MenuItem nowPlayingButton = menu.add(Menu.NONE, R.id.nowPlayingButton, Menu.NONE, R.string.nowplaying_button);
            nowPlayingButton.setIcon(R.drawable.title_bar_now_playing);
            androidx.core.view.MenuItemCompat.setShowAsAction(nowPlayingButton, 2);
        }
        return true;
    }
}
