/*
 * Gives the Graph request listeners one shared failure path: each error callback writes the
 * exception's message to the log under a single tag and stops there, so a failed request never
 * reaches the session's listeners. Handling of a successful response is left abstract for each
 * subclass.
 */
package com.lanmetra.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base of the Graph request listeners: subclasses handle the response, failures are logged.
 */
public abstract class FacebookBaseRequestListener implements RequestListener {

	private static final String TAG = "FacebookRequest";

	/**
	 * Subclasses must supply this; it is the only place a successful response is acted on.
	 */
	@Override
	public abstract void onComplete(String response, Object state);

	@Override
	public void onIOException(IOException e, Object state) {
		Log.e(TAG, "Request failed: " + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, "Resource not found: " + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, "Invalid URL: " + e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(TAG, "Facebook error: " + e.getMessage());
	}
}
