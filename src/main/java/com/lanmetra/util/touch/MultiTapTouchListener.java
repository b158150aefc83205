package com.lanmetra.util.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a run of quick taps on a view. A single tap is reported once
 * {@link #tapDelay} passed without another tap (at once when the delay is 0); {@link #MULTI_TAP_COUNT}
 * taps, each within the double-tap time of the last, are reported as a multi tap.
 */
public class MultiTapTouchListener implements View.OnTouchListener {

    public static final int MULTI_TAP_COUNT = 5;

    /** Milliseconds to wait for a further tap before a tap counts as a single tap. */
    protected long tapDelay;

    private final long multiTapTimeout;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tapCount = 0;
    private long lastTapTime = 0;
    private float downX;
    private float downY;
    private Runnable pendingSingleTap = null;

    public MultiTapTouchListener(Context context) {
        this.tapDelay = ViewConfiguration.getDoubleTapTimeout();
        this.multiTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onSingleTap(View v) {
    }

    public void onMultiTap(View v) {
    }

    public void onTouchDown(View v) {
    }

    public void onTouchUp(View v) {
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                onTouchDown(v);
                return true;

            case MotionEvent.ACTION_UP:
                onTouchUp(v);
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    return true;
                }
                long now = event.getEventTime();
                tapCount = (now - lastTapTime <= multiTapTimeout) ? tapCount + 1 : 1;
                lastTapTime = now;

                if (pendingSingleTap != null) {
                    handler.removeCallbacks(pendingSingleTap);
                    pendingSingleTap = null;
                }
                if (tapCount >= MULTI_TAP_COUNT) {
                    tapCount = 0;
                    onMultiTap(v);
                } else if (tapCount == 1) {
                    if (tapDelay <= 0) {
                        onSingleTap(v);
                    } else {
                        pendingSingleTap = new Runnable() {
                            @Override
                            public void run() {
                                pendingSingleTap = null;
                                if (tapCount == 1) {
                                    onSingleTap(v);
                                }
                            }
                        };
                        handler.postDelayed(pendingSingleTap, tapDelay);
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                onTouchUp(v);
                return true;

            default:
                return true;
        }
    }
}
