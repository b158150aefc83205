/*
 * A WebView that follows its hosting activity's lifecycle while it is attached to a window. It
 * registers itself as a lifecycle observer on attach and unregisters on detach. Pause and resume
 * are forwarded to WebView's own onPause and onResume, while create, start, stop and destroy only
 * run the interface defaults.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public final class LifecycleWebView extends WebView implements DefaultLifecycleObserver {

    public LifecycleWebView(Context context) {
        super(context);
    }

    public LifecycleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifecycleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // Only an AppCompatActivity context is observed; a view created with any other context,
        // including a wrapper around an activity, never receives lifecycle callbacks.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        // Removing the observer on detach stops the activity's lifecycle from keeping a reference
        // to a view that is no longer on screen.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onCreate(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NotNull LifecycleOwner owner) {
        // This calls WebView's no-argument onPause, not this callback again.
        onPause();
    }

    @Override
    public void onResume(@NotNull LifecycleOwner owner) {
        onResume();
    }
}
