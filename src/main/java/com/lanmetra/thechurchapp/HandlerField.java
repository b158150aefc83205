/*
 * Field that also carries a handler name and a link, and turns them into a NavigationItem once
 * both are non-empty. The item is built eagerly when the link is set and lazily on the first
 * getNavigationItem call, so setting the handler after the link still yields an item. copy
 * duplicates all three values, with both copies sharing the same NavigationItem reference.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

public class HandlerField extends Field {
	/**
	 * Transient, so Java serialization skips it; getNavigationItem rebuilds it from handlerName
	 * and link when it is null.
	 */
	private transient NavigationItem navigationItem;
	private String handlerName;
	private String link;

	@Override
	public HandlerField copy() {
		HandlerField field = new HandlerField();
		
		copyTo(field);
		
		return field;
	}

	public void setHandler(String handler) {
		this.handlerName = handler;
	}
	
	public void setLink(String link) {
		this.link = link;

		setNavigationItemIfPossible();
	}
	
	public NavigationItem getNavigationItem() {
		if (navigationItem == null) {
			setNavigationItemIfPossible();
		}
		
		return navigationItem;
	}
	
	@Override
	public String toString() {
		String fieldString = super.toString();
		
		return String.format("%s Handler: %s Link: %s", fieldString, handlerName, link);
	}
	
	protected void copyTo(HandlerField field) {
		super.copyTo(field);
		
		field.navigationItem = navigationItem;
		field.handlerName = handlerName;
		field.link = link;
	}
	
	private void setNavigationItemIfPossible() {
		// Both values must be non-null and non-empty; otherwise navigationItem is left as it was,
		// possibly null.
		if (handlerName != null && !handlerName.equals("") && link != null && !link.equals("")) {
			this.navigationItem = createNavigationItem(handlerName, handlerName, link);
		}
	}
	
	private NavigationItem createNavigationItem(String name, String handler, String link) {
		NavigationItem navigationItem = new NavigationItem(false);
		
		navigationItem.setName(name);
		
		navigationItem.getDefaultHandler().resolveType(handler);
		navigationItem.getDefaultHandler().setSubtabHandler(false);
		navigationItem.getDefaultHandler().setFeedUri(link);
		
		return navigationItem;
	}
}
