/*
 * Turns raw touches on a view into content-level events: every touch, single taps, vertical
 * scrolls and fast flings. The constructor saves the listener, builds a GestureDetector and
 * attaches a touch listener to the view. It does this only when context, view and listener are all
 * non-null. The touch listener forwards each event to the detector, whose callbacks read the
 * listener through a weak reference. After release, touches are no longer passed on.
 */
package com.lanmetra.thechurchapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class GestureHandler {

	public interface ContentGestureListener {
		void onContentTouch(View view, MotionEvent ev);
		void onContentTapped();
		void onContentScrollVertical(boolean up);
		void onContentScrollFast();
	}
	
	private ContentGestureListener listener = null;
	private GestureDetector gestureDetector = null;
	private View view = null;
	
	public GestureHandler(Context context, View view, ContentGestureListener listener) {
		// If any argument is null, nothing is attached and the handler stays inert.
		if(context != null && view != null && listener != null) {
			this.listener = listener;
			gestureDetector = new GestureDetector(context, createGestureListener()); 
			attachTo(view);
		}
	}
	
	/**
	 * Drops the listener and detector; the touch listener stays on the view but does nothing once
	 * both are null.
	 */
	public void release() {
		listener = null;
		gestureDetector = null;
	}
	
	public GestureDetector.SimpleOnGestureListener createGestureListener() {
		// Captures the listener as it is when this runs, so callers must set listener before
		// calling this.
		final WeakReference<ContentGestureListener> listenerRef = new WeakReference<ContentGestureListener>(listener);
		
		
		return new GestureDetector.SimpleOnGestureListener() {
			// While true, further vertical scroll callbacks are suppressed; this throttles them to
			// about one per 200 ms.
			private boolean scrolling = false;
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				ContentGestureListener listener = listenerRef.get();
				if(listener != null) {
					listener.onContentTapped();
				}
				return true;
			}
			
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				ContentGestureListener listener = listenerRef.get();
				if(!scrolling && listener != null) {
					float dy = Math.abs(distanceY);
					// Only scroll steps over 50 pixels count. Example: distanceY of -60 passes,
					// reports up=true, and blocks repeats until the delayed reset.
					if(dy > 50) {
						boolean up = distanceY < 0;
						listener.onContentScrollVertical(up);
						scrolling = true;
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							// Re-enable vertical scroll callbacks after a short delay
							@Override
							public void run() {
								scrolling = false;
							}
						}, 200);
					}
				}
				return true;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				ContentGestureListener listener = listenerRef.get();
				if(listener != null) {
					// Fast-scroll is reported only when the view is already scrolled down from the
					// top and the vertical fling speed is at least 5000.
					if(view.getScrollY() > 0) {
						float velocity = Math.abs(velocityY);
						if(velocity >= 5000) {
							listener.onContentScrollFast();
						}
					}
				}
				return true;
			}
		};
	}
	
	public void attachTo(View view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(listener != null) {
					listener.onContentTouch(v, event);
				}
				
				if(gestureDetector != null) { 
					gestureDetector.onTouchEvent(event);
				}
				
				// Returning false leaves the touch unconsumed, so the view still does its own
				// scrolling and clicking.
				return false;
			}
		});
	}
}
