package com.lanmetra.facebook;

import android.os.Handler;

/**
 * Listens for the end of a logout request and tells the session listeners on the given handler's thread.
 */
public class FacebookLogoutRequestListener extends FacebookBaseRequestListener {

	private Handler handler;

	public FacebookLogoutRequestListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(String response, Object state) {
		handler.post(new Runnable() {
			public void run() {
				FacebookSessionEvents.onLogoutFinish();
			}
		});
	}
}
