/*
 * Callbacks for an OAuth login's outcome; failure carries an error string.
 */
package com.lanmetra.facebook;

public interface FacebookOAuthListener {

	public void onOAuthSucceed();
	
	public void onOAuthFail(String error);
	
}
