package com.lanmetra.feeds;

import com.lanmetra.thechurchapp.Parser;

/* 
 * FeedParserFactory.java
 *
 * Used to create a parser of the desired type to parse a specific
 * RSS feed.
 * 
 */

public abstract class FeedParserFactory {
	
	/**
	 * Defaults to the ANDROID_SAX implementation.
	 */
	public static Parser getParser(String url) {
		return getParser(ParserType.ANDROID_SAX, url);
	}
	
	/**
	 * Gets the parser.
	 *
	 * @param type the type
	 * @param feedUrl the feed url
	 * @return the parser
	 */
	public static Parser getParser(ParserType type, String feedUrl) {
		// Only SAX and ANDROID_SAX are built. DOM and XML_PULL fall through and return null, so
		// callers must check.
		BaseFeedParser parser = null;
		switch (type) {
			case SAX: 
				parser = new SaxFeedParser(feedUrl);
				break;
			case ANDROID_SAX: 
				parser = new AndroidSaxFeedParser(feedUrl);
				break;
			default:
				break;
		}
		return parser;
	}

}
