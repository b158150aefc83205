/*
 * Turns each outcome of the login dialog into a call on FacebookSessionEvents. Completion reports
 * success, while both error kinds and a cancel report failure, so OAuth listeners only ever see
 * one of two results.
 */
package com.lanmetra.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Passes the outcome of the Facebook login dialog on to the session's OAuth listeners.
 */
public class FacebookLoginDialogListener implements DialogListener {

	@Override
	public void onComplete(Bundle values) {
		FacebookSessionEvents.onLoginSuccess();
	}

	@Override
	public void onFacebookError(FacebookError error) {
		FacebookSessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onError(DialogError error) {
		FacebookSessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onCancel() {
		// A cancel carries no error object, so a fixed message stands in for it.
		FacebookSessionEvents.onLoginError("Action Canceled");
	}
}
