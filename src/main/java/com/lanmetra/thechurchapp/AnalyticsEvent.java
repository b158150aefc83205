package com.lanmetra.thechurchapp;

import com.lanmetra.util.AppUtil;

import java.io.Serializable;

/* 
 * AnalyticsEvent.java
 *
 * The analytics event stores data about an event (user's visit to a feed/page)
 * that occurred while using the app.
 * 
 */

public class AnalyticsEvent implements Serializable {
	
	private String handlerType;
	
	private String handlerUrl;
	
	private long timestamp;
	
	private String tag;
	
	/**
	 * A null handler gives empty type and URL strings. The timestamp is taken when the event is
	 * created and is treated as milliseconds by getTimestampSeconds.
	 */
	public AnalyticsEvent(NavigationHandler handler, String tag) {
		this.handlerType = (handler != null) ? handler.toString() : "";
		this.handlerUrl = (handler != null) ? handler.getFeedSource() : "";
		this.timestamp = AppUtil.getTimestamp();
		this.tag = tag;
	}
	
	/**
	 * Gets the handler type.
	 * @return the handler type
	 */
	public String getHandlerType() {
		return handlerType;
	}
	
	/**
	 * Gets the handler's URL.
	 * @return the handler URL
	 */
	public String getHandlerUrl() {
		return handlerUrl;
	}
	
	/**
	 * Gets the tag.
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	
	/**
	 * Gets the timestamp.
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Gets the timestamp in seconds
	 * @return the timestamp in seconds
	 */
	public long getTimestampSeconds() {
		// Rounds to the nearest second: 1,499 ms gives 1 and 1,500 ms gives 2.
		long ts = Math.round((double)timestamp/1000.0);
		return ts;
	}
}
