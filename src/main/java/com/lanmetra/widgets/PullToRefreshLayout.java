/*
 * A pull-to-refresh container that stops intercepting a touch once the drag moves sideways more
 * than the system touch slop, leaving horizontal gestures to the child views.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PullToRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mPrevX;

    public PullToRefreshLayout(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                MotionEvent evCopy = MotionEvent.obtain(event);
                // The down position is the reference point for every later move until the next
                // down.
                mPrevX = evCopy.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // Example: with a slop of 16 px, a down at x 100 and a move to x 120 differ by 20,
                // so the event is not intercepted and the children keep it.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
