/*
 * Hosts one HandlerFragment under the FragmentContent tag, supplied by a NavigationHandler that
 * carries this activity's state. onCreate recovers the handler from, in order, the retained
 * non-configuration instance, the saved state, and the launching intent's keyHandlerParcel, then
 * asks it for its fragment and data and attaches that fragment. Later callbacks (key events,
 * activity and permission results, bar themes, orientation) look the fragment up by that tag and
 * forward to it. The handler is kept in memory across configuration changes, parceled into saved
 * state otherwise, and destroyed only on a real teardown.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.widgets.FadingTextView;

public class FragmentHostActivity extends BaseActivity {

    /**
     * Null until onCreate resolves it, and it can stay null when no source provides one. Methods
     * here that dereference it check for null first.
     */
    protected NavigationHandler navigationHandler = null;

    /**
     * Posts to the main looper so callers on any thread can toggle the keep-screen-on flag. The
     * change happens on a later main-thread pass, not before this returns.
     */
    public void setKeepScreenOn(final boolean keepScreenOn) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Handler needs to post it so that it can perform this code on the main UI
            @Override
            public void run() {
                if (keepScreenOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    protected View.OnClickListener createTitleClickListener(final FadingTextView titleView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationHandler != null) navigationHandler.onActionItemClicked(titleView.getId());
            }
        };
    }

    /**
     * Subclasses override this to swap the layout. A replacement must contain fragment_container,
     * which attachFragment targets.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_host_activity;
    }

    @Override
    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    @Override
    public ThemeUtils.ThemeBuilder getTopBarTheme() {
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
    public NavigationHandler getCurrentNavigationHandler() {
        return getNavigationHandler();
    }

    /**
     * The hosted React Native fragment sees each key event first. Only when it declines does
     * normal activity dispatch run, which includes onKeyDown below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean dispatched = false;
        // Check hosted React Native fragment
        HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");

        if (fragment instanceof ReactNativeHandlerFragment) {
            ReactNativeHandlerFragment reactNativeFragment = (ReactNativeHandlerFragment) fragment;
            dispatched = reactNativeFragment.dispatchKeyEvent(event);
        }

        // Let other dispatchers have a turn as well
        if (!dispatched) dispatched = super.dispatchKeyEvent(event);
        return dispatched;
    }

    @Override
    public void finish() {
        super.finish();

        // Check to see if we should suppress any custom "back" navigation in the navigation path.
        boolean suppressCustomBackNavigation = getIntent() != null && getIntent().getBooleanExtra("suppress_custom_back_navigation", false);
        if (!suppressCustomBackNavigation) {
            if (navigationHandler != null && navigationHandler.backNavigation != null) {
                NavigationHandler backNavigationHandler = navigationHandler.backNavigation.getLastNavigationHandler();
                if (navigationHandler != null) {
                    // Go "home" before executing destination
                    NavigationHandler.navigate("home", null, FragmentHostActivity.this);
                    backNavigationHandler.navigate(FragmentHostActivity.this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the tagged fragment after the base class has handled it.
        HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call parent
        super.onCreate(savedInstanceState);

        //set our content view
        setContentView(getLayoutResource());

        //make sure we are switching to RGBA_8888
        getWindow().setFormat(PixelFormat.RGBA_8888);

        //get intent
        Intent intent = getIntent();

        // First try to use currently available nav handler
        navigationHandler = (NavigationHandler) getLastCustomNonConfigurationInstance();


        // With no retained handler, a launch whose sapTimestamp extra is more than 3000 ms old
        // restarts the app and skips all fragment setup below.
        if (navigationHandler == null) {
            if (isSapTimestampExpired()) {
                // Stale launch without a retained handler: restart the app
                TheChurchApp.restartApp(this);
                return;
            }
        }


        if (navigationHandler == null && savedInstanceState != null) {
            // If there is no nav handler currently available, reload it from savedInstanceState
            navigationHandler = savedInstanceState.getParcelable("keyHandlerParcel");
        }

        HandlerFragment fragmentToAttach = null;
        // The intent parcel is the last fallback. If it is also missing, attachFragment receives
        // null and no fragment is shown.
        if (navigationHandler == null) {
            // If there is no nav handler pass in with savedInstanceState, reload via original intent
            navigationHandler = intent.getParcelableExtra("keyHandlerParcel");
        }

        if (navigationHandler != null) {
            fragmentToAttach = navigationHandler.getFragment();
            // loadData runs on every creation, including one that reuses a handler retained across
            // rotation.
            navigationHandler.loadData();
            boolean enableTitleButton = navigationHandler.supportsActionItem(R.id.actionbar_title);
            setTitleButtonEnabled(enableTitleButton);
        }
        attachFragment(fragmentToAttach);
        // Runs after navigationHandler is set, because the fullscreen subclass's override reads
        // the handler's top-bar style.
        adjustContentLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // isChangingConfigurations tells a rotation, where the same handler passes to the next
        // instance, apart from a final teardown, where the handler is destroyed.
        if (!isChangingConfigurations() && (this.navigationHandler != null)) {
            // Keep the handler across configuration changes
            this.navigationHandler.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no overlay is always consumed. The fragment may handle it; if not, the
        // activity finishes. If no fragment is attached, the key has no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //if we have an overlay, close it
            if (isOverlayShowing()) {
                closeOverlay();
                return true;
            } else {
                HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");
                if (fragment != null) {
                    boolean handled = fragment.onBackKeyPressed();
                    if (!handled) {
                        // Fragment didn't handle "back", so close this activity.
                        finish();
                    }
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HandlerFragment fragment = (HandlerFragment) getSupportFragmentManager().findFragmentByTag("FragmentContent");
        if (fragment != null) fragment.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtil.isTablet()) {
            // On phones, orientation follows the fragment when usesFragmentOrientation is set,
            // with no change if there is no fragment. Otherwise portrait is forced unless the
            // fragment reports orientation 2, which leaves the current setting.
            HandlerFragment fragmentToAttach = null;
            if (navigationHandler != null) {
                fragmentToAttach = navigationHandler.getFragment();
            }
            int supportedOrientations = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            if (DeviceUtil.usesFragmentOrientation()) {
                if (!(fragmentToAttach != null)) return;
                supportedOrientations = fragmentToAttach.getSupportedOrientations();
            } else {
                if (fragmentToAttach != null && fragmentToAttach.getSupportedOrientations() == 2)
                    return;
            }
            setRequestedOrientation(supportedOrientations);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        if (this.navigationHandler != null) {
            // Marked NOT_LOADED before parceling, so a copy restored from this bundle starts
            // unloaded when onCreate calls loadData. This also changes the live handler's state.
            this.navigationHandler.dataState = ActionHandler.DataState.NOT_LOADED;

            // Put the navigationHandler in the outstate as a Parcelable.
            outstate.putParcelable("keyHandlerParcel", this.navigationHandler);
        }
        super.onSaveInstanceState(outstate);
    }

    /**
     * Reattaches the same fragment instance if it already holds the tag, replaces a different
     * tagged fragment, or adds the fragment when none exists, so the container keeps one tagged
     * fragment. A null fragment changes nothing, toolbar elevation included.
     */
    protected void attachFragment(HandlerFragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Fragment fragmentFound = fm.findFragmentByTag("FragmentContent");

            if (fragment.equals(fragmentFound)) {
                transaction.attach(fragmentFound);
            } else if (fragmentFound != null) {
                transaction.replace(R.id.fragment_container, fragment, "FragmentContent");
            } else {
                transaction.add(R.id.fragment_container, fragment, "FragmentContent");
            }
            transaction.commit();

            // Elevation is turned off if the fragment, or a HandlerFragment parent, suppresses it.
            boolean shouldElevate = !(fragment.suppressesMainToolbarElevation() || fragment.getParentFragment() instanceof HandlerFragment && ((HandlerFragment) fragment.getParentFragment()).suppressesMainToolbarElevation());
            setToolbarElevationEnabled(shouldElevate);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the live handler to the next instance across a configuration change. onCreate
        // reads it back first.
        return navigationHandler;
    }

    /**
     * Example: a sapTimestamp 5000 ms in the past gives a difference of 5000, above 3000, so it
     * counts as expired. A missing extra never counts as expired.
     */
    private boolean isSapTimestampExpired() {
        boolean isExpired = false;

        final String sapTimestamp = getIntent().getStringExtra("sapTimestamp");

        if (sapTimestamp != null) {
            final long timeDiff = System.currentTimeMillis() - new Long(sapTimestamp);
            isExpired = timeDiff > 3000;
        }

        return isExpired;
    }

}
