/*
 * Keeps the stored Facebook session in step with the login state: on OAuth success it saves the
 * client's session through FacebookSessionStore, and when logout finishes it clears the store;
 * OAuth failure and logout begin do nothing.
 */
package com.lanmetra.facebook;

import android.content.Context;

import com.facebook.android.Facebook;

public class FacebookSessionListener implements FacebookOAuthListener,
		FacebookLogoutListener {

	private Facebook facebook;
	private Context context;

	public FacebookSessionListener(Context context, Facebook facebook) {
		this.context = context;
		this.facebook = facebook;
	}

	@Override
	public void onOAuthSucceed() {
		FacebookSessionStore.save(facebook, context);
	}

	@Override
	public void onOAuthFail(String error) {
		// do nothing
	}

	@Override
	public void onLogoutBegin() {
		// do nothing
	}

	@Override
	public void onLogoutFinish() {
		FacebookSessionStore.clear(context);
	}
}
