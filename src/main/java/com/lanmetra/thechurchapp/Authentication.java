/*
 * Holds the strings that describe an authentication setup: a banner image and the handler it
 * opens, a main handler, and an auth service URL. The banner handler type and URL have no getters
 * and are read only when getBannerNavigationHandler builds a NavigationHandler from them.
 */
package com.lanmetra.thechurchapp;

public class Authentication {
	private String bannerImageURL;
	private String bannerHandlerType;
	private String bannerHandlerURL;
	private String handlerType;
	private String handlerURL;
	private String authServiceURL;
	
	public boolean hasBannerImage() {
		// False for both a null and an empty URL.
		return (bannerImageURL != null && !bannerImageURL.equals(""));
	}
	
	public String getBannerImageURL() {
		return bannerImageURL;
	}
	
	public void setBannerImageURL(String imageURL) {
		bannerImageURL = imageURL;
	}
	
	public void setBannerHandlerType(String handlerType) {
		bannerHandlerType = handlerType;
	}
	
	public void setBannerHandlerURL(String handlerURL) {
		bannerHandlerURL = handlerURL;
	}
	
	public String getHandlerType() {
		return handlerType;
	}
	
	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}
	
	public String getHandlerURL() {
		return handlerURL;
	}
	
	public void setHandlerURL(String handlerURL) {
		this.handlerURL = handlerURL;
	}
	
	public String getAuthServiceURL() {
		return authServiceURL;
	}
	
	public void setAuthServiceURL(String authServiceURL) {
		this.authServiceURL = authServiceURL;
	}

	public NavigationHandler getBannerNavigationHandler() {
		final NavigationHandler toReturn = new NavigationHandler(bannerHandlerType, bannerHandlerURL);
		return toReturn;
	}
}
