package com.lanmetra.util.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a tap from a hold on a view (e.g. the skip buttons of a player, which seek while held).
 * A press released before the long-press time is a tap. A longer press is a hold: onHoldStart is
 * called at once and then repeated while the finger stays down; lifting the finger or leaving the
 * view cancels the hold (onHoldCancel). When the view gets disabled during a hold, the hold ends
 * by itself (onHoldEnd).
 */
public abstract class RepeatTouchListener implements View.OnTouchListener {

    private static final long REPEAT_INTERVAL_MILLIS = 250;

    private final long holdTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View activeView = null;
    private boolean holding = false;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            View v = activeView;
            if (v == null) {
                return;
            }
            if (!v.isEnabled()) {
                activeView = null;
                holding = false;
                onHoldEnd(v);
                return;
            }
            holding = true;
            onHoldStart(v);
            handler.postDelayed(this, REPEAT_INTERVAL_MILLIS);
        }
    };

    public RepeatTouchListener(Context context) {
        this.holdTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public abstract void onTap(View v);

    public abstract void onHoldStart(View v);

    public abstract void onHoldEnd(View v);

    public abstract void onHoldCancel(View v);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeView = v;
                holding = false;
                v.setPressed(true);
                handler.postDelayed(repeat, holdTimeout);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasHolding = holding;
                boolean wasActive = activeView != null;
                handler.removeCallbacks(repeat);
                activeView = null;
                holding = false;
                v.setPressed(false);
                if (wasHolding && wasActive) {
                    onHoldCancel(v);
                } else if (wasActive && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(v);
                }
                return true;

            default:
                return true;
        }
    }
}
