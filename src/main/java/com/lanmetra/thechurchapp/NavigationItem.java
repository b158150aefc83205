/*
 * Holds a menu entry's name and two navigation handlers, where a priority name and a defined
 * priority handler take precedence over the defaults. Button items turn internal-browser handlers
 * into external ones when fetched.
 */
package com.lanmetra.thechurchapp;

import java.io.Serializable;

public class NavigationItem implements Serializable {
	private String name, priorityName;
	public String icon;
	private NavigationHandler handler = new NavigationHandler();
	private NavigationHandler priorityHandler = new NavigationHandler();
	private boolean isButton;
	
	public NavigationItem(boolean isButton) {
		this.isButton = isButton;
	}
	
	/**
	 * The copy shares the same handler objects, so forceExternal or setters applied through one
	 * item affect the other.
	 */
	public NavigationItem copy() {
		NavigationItem navItem = new NavigationItem(isButton);
		navItem.name = name;
		navItem.priorityName = priorityName;
		navItem.icon = icon;
		navItem.handler = handler;
		navItem.priorityHandler = priorityHandler;
		navItem.isButton = isButton;
		return navItem;
	}
	
	/**
	 * isButton is kept; the fresh handlers start Undefined, so priorityHandlerDefined is false
	 * until one is set.
	 */
	public void reuse() {
		name = null; priorityName = null; icon = null;
		handler = new NavigationHandler();
		priorityHandler = new NavigationHandler();
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}
	
	public String getName() {
		return (priorityName != null) ? priorityName : name;
	}
	
	public void setNavigationHandler(NavigationHandler handler) {
		this.handler = handler;
	}
	
	public void setPriorityNavigationHandler(NavigationHandler priorityHandler) {
		this.priorityHandler = priorityHandler;
	}
	
	/**
	 * For buttons this changes the stored handler itself, not a copy.
	 */
	public NavigationHandler getDefaultHandler() {
		if (isButton()) {
			handler.forceExternal();
		}
		return handler;
	}
	
	public NavigationHandler getPriorityHandler() {
		if (isButton()) {
			priorityHandler.forceExternal();
		}
		return priorityHandler;
	}
	
	public boolean priorityHandlerDefined() {
		return priorityHandler.isDefined();
	}
	
	/**
	 * Falls back to the default handler whenever the priority handler's type is Undefined.
	 */
	public NavigationHandler getNavigationHandler() {
		NavigationHandler handler;
		if (priorityHandlerDefined()) {
			handler = getPriorityHandler();
		} else {
			handler = getDefaultHandler();
		}
		return handler;
	}
	
	// items linking to iTunes urls are hidden
	public boolean hideItem() {
		// Only the default handler's feedUri field is checked, not any priority feed.
		return (handler.feedUri != null) && handler.feedUri.toString().contains("itunes.apple.com");
	}
	
	public boolean isButton() {
		return isButton;
	}
	
	public boolean returnsData() {
		return handler != null;
	}
}
