// Stand-in for React Native's ReactDelegate (react-android is not served): makes the (empty) ReactRootView for
// one component and forwards the host activity's lifecycle and back presses to the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Builds one root view for the given component and passes the host activity's resume, pause,
 * destroy and back presses to the host's instance manager, each only while the host has an
 * instance; getReactRootView stays null until loadApp runs.
 */
public class ReactDelegate {
    private final Activity activity;
    private final ReactNativeHost reactNativeHost;
    private final String mainComponentName;
    private final Bundle launchOptions;
    private ReactRootView reactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        this.activity = activity;
        this.reactNativeHost = reactNativeHost;
        this.mainComponentName = appKey;
        this.launchOptions = launchOptions;
    }

    public void loadApp() {
        if (reactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        reactRootView = createRootView();
        reactRootView.startReactApplication(reactNativeHost.getReactInstanceManager(), mainComponentName, launchOptions);
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    public ReactRootView getReactRootView() {
        return reactRootView;
    }

    public void onHostResume() {
        if (reactNativeHost.hasInstance()) {
            DefaultHardwareBackBtnHandler backHandler =
                    activity instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) activity : null;
            reactNativeHost.getReactInstanceManager().onHostResume(activity, backHandler);
        }
    }

    public void onHostPause() {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.getReactInstanceManager().onHostPause(activity);
        }
    }

    public void onHostDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.getReactInstanceManager().onHostDestroy(activity);
        }
    }

    public boolean onBackPressed() {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    /** No module of this stand-in waits for activity results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
    }

    /** There is no developer menu to show or bundle to reload. */
    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        // This always returns false, where React Native's returns true after opening the developer
        // menu or reloading, when developer support is on and the key matches.
        return false;
    }
}
