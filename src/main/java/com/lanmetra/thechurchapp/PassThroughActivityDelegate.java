package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

/**
 * A ReactDelegate whose root view can let touch events pass on to the views below it after React Native has seen them,
 * instead of consuming them.
 */
public class PassThroughActivityDelegate extends ReactDelegate {
    private final Activity activity;
    private boolean passThroughTouches = false;

    public PassThroughActivityDelegate(Activity activity, ReactNativeHost reactNativeHost, String mainComponentName, Bundle launchOptions) {
        super(activity, reactNativeHost, mainComponentName, launchOptions);
        this.activity = activity;
    }

    public void setPassThroughTouches(boolean passThroughTouches) {
        this.passThroughTouches = passThroughTouches;
    }

    @Override
    protected ReactRootView createRootView() {
        return new ReactRootView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean handled = super.onTouchEvent(event);
                return !passThroughTouches && handled;
            }
        };
    }
}
