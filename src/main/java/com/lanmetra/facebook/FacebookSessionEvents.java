/*
 * Holds two static listener lists shared by the whole process and relays login outcomes to the
 * OAuth listeners and logout steps to the logout listeners, each in the order they were added.
 * Nothing filters duplicates, so a listener added twice hears each event twice.
 */
package com.lanmetra.facebook;

import java.util.LinkedList;

/**
 * Keeps the listeners of the Facebook session and tells them of logins and logouts.
 */
public class FacebookSessionEvents {

	private static LinkedList<FacebookOAuthListener> oAuthListeners = new LinkedList<FacebookOAuthListener>();
	private static LinkedList<FacebookLogoutListener> logoutListeners = new LinkedList<FacebookLogoutListener>();

	public static void addOAuthListener(FacebookOAuthListener listener) {
		oAuthListeners.add(listener);
	}

	public static void removeOAuthListener(FacebookOAuthListener listener) {
		oAuthListeners.remove(listener);
	}

	public static void addLogoutListener(FacebookLogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// Walks a copy of the list, so a listener may remove itself from inside its callback
		// without disturbing the loop.
		for (FacebookOAuthListener listener : new LinkedList<FacebookOAuthListener>(oAuthListeners)) {
			listener.onOAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (FacebookOAuthListener listener : new LinkedList<FacebookOAuthListener>(oAuthListeners)) {
			listener.onOAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (FacebookLogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (FacebookLogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}
}
