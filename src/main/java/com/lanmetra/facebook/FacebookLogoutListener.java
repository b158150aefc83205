/*
 * Callbacks for the start and the end of a Facebook logout.
 */
package com.lanmetra.facebook;

public interface FacebookLogoutListener {

	public void onLogoutBegin();
	
	public void onLogoutFinish();
	
}
