/*
 * Moves a completed Facebook request onto a chosen thread: onComplete reposts the response and
 * state to the given Handler, and the wrapped OnCompleteListener receives them there.
 */
package com.lanmetra.facebook;

import android.os.Handler;

public class FacebookRequestListener extends FacebookBaseRequestListener {

	public interface OnCompleteListener {
		public void onComplete(String response, Object state);
	}
	
	private Handler handler;
	private OnCompleteListener listener;

	public FacebookRequestListener(Handler handler, OnCompleteListener listener) {
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(final String response, final Object state) {
		final OnCompleteListener theListener = this.listener;
		handler.post(new Runnable() {
			public void run() {
				theListener.onComplete(response, state);
			}
		});
	}
}
