/*
 * No-op OnCompleteListener; callers subclass it and override onComplete with their handling.
 */
package com.lanmetra.facebook;

public class FacebookRequestOnCompleteListener implements FacebookRequestListener.OnCompleteListener {

	@Override
	public void onComplete(String response, Object state) {
		
	}

}
