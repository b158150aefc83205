/*
 * Keeps one lazily created Facebook client and its async runner for the whole app, built from the
 * app id resource and the application context. On first use it restores any saved session into the
 * client and registers a session listener for OAuth and logout events. The request overloads fill
 * in defaults and pass through to the runner, while logout raises the logout-begin event before
 * starting the async logout.
 */
package com.lanmetra.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.Facebook;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;

public class FacebookSession {

	private static final String TAG = "FacebookSession";
	
	private static final int APP_ID = R.string.facebook_app_id;
	
	private static FacebookSession instance = null;
	
	private FacebookSessionListener sessionListener;
	private Facebook facebook;
	private AsyncFacebookRunner runner;
	
	/**
	 * The first call builds the session, so the application context must already be available by
	 * then.
	 */
	public static FacebookSession getInstance() {
		if (instance == null) {
			instance = new FacebookSession();
		}
		
		return instance;
	}
	
	private FacebookSession() {
		// Must run first, because the next step restores into and registers a listener on the
		// client it creates.
		setupFacebook();
		setupSessionEvents();
	}

	private void setupFacebook() {
		String appId = TheChurchApp.getContext().getString(R.string.facebook_app_id);
		facebook = new Facebook(appId);
		runner = new AsyncFacebookRunner(facebook);
	}
	
	private void setupSessionEvents() {
		Context context = TheChurchApp.getContext();
		boolean valid = FacebookSessionStore.restore(facebook, context);
    	Log.d(TAG, "Restored any previous facebook session.  Was it valid: " + Boolean.toString(valid));
		sessionListener = new FacebookSessionListener(context, facebook);

		FacebookSessionEvents.addOAuthListener(sessionListener);
		FacebookSessionEvents.addLogoutListener(sessionListener);
	}
	
	public void logout(Context context, Handler handler) {
		// Listeners hear that logout began before the asynchronous logout is started.
		FacebookSessionEvents.onLogoutBegin();
        runner.logout(context, new FacebookLogoutRequestListener(handler));
	}
	
	public Facebook getFacebook() {
		return facebook;
	}
	
	public void request(String graphPath, RequestListener listener) {
		// A plain GET with an empty parameter bundle and no state object.
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener) {
		request(graphPath, parameters, httpMethod, listener, null);
	}
	
	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		runner.request(graphPath, parameters, httpMethod, listener, state);
	}

	public void addOAuthListener(FacebookOAuthListener listener) {
		FacebookSessionEvents.addOAuthListener(listener);
	}
	
	public void removeOAuthListener(FacebookOAuthListener listener) {
		FacebookSessionEvents.removeOAuthListener(listener);
	}
	
	public void addLogoutListener(FacebookLogoutListener listener) {
		FacebookSessionEvents.addLogoutListener(listener);
	}
}
