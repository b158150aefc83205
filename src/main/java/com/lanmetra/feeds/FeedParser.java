package com.lanmetra.feeds;

import java.util.List;

/* 
 * FeedParser.java
 *
 * An interface class used to implement reusable RSS feed parsing functionality.
 * 
 */

public interface FeedParser {
	
	/**
	 * Implementations return the items read from one feed.
	 */
	List<FeedItem> parse();

}
