package com.lanmetra.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a click from a long touch on a view. A touch released before the long-press time is a click;
 * a longer touch runs the long touch action, repeated while the finger stays down (e.g. seeking
 * further for as long as a skip button is held). Every touch is framed by onTouchDown and onTouchUp.
 */
public abstract class LongTouchActionListener implements View.OnTouchListener {

    private static final long REPEAT_INTERVAL_MILLIS = 500;

    private final long longTouchTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View activeView = null;
    private boolean actionStarted = false;

    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            View v = activeView;
            if (v == null) {
                return;
            }
            actionStarted = true;
            onLongTouchAction(v);
            handler.postDelayed(this, REPEAT_INTERVAL_MILLIS);
        }
    };

    public LongTouchActionListener(Context context) {
        this.longTouchTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public abstract void onClick(View v);

    public abstract void onLongTouchAction(View v);

    public abstract void onTouchDown(View v);

    public abstract void onTouchUp(View v);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeView = v;
                actionStarted = false;
                v.setPressed(true);
                onTouchDown(v);
                handler.postDelayed(action, longTouchTimeout);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(action);
                boolean clicked = activeView != null && !actionStarted && event.getActionMasked() == MotionEvent.ACTION_UP;
                activeView = null;
                v.setPressed(false);
                if (clicked) {
                    onClick(v);
                }
                onTouchUp(v);
                return true;

            default:
                return true;
        }
    }
}
