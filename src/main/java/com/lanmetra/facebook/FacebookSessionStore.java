/*
 * Keeps a session's access token and expiry in a private preferences file and copies them back.
 * save writes both values and returns whether the commit succeeded. restore fills the session only
 * when a token was saved, then reports the session's own validity check. clear empties the whole
 * file.
 */
package com.lanmetra.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Saves the Facebook access token and its expiry in the app's preferences, and restores them.
 */
public class FacebookSessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With no saved token the session is left untouched, so restore returns whatever validity
		// the session already had.
		String token = savedSession.getString(TOKEN, null);
		if (token != null) {
			session.setAccessToken(token);
			// An expiry missing from the file reads as 0.
			session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		}
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
