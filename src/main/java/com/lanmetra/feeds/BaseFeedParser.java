package com.lanmetra.feeds;

import com.lanmetra.thechurchapp.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/* 
 * BaseFeedParser.java
 *
 * The base of the RSS feed parsers: holds the feed URL and the names of the
 * RSS elements, and opens the feed for reading.
 * 
 */

public abstract class BaseFeedParser implements FeedParser, Parser {

	// names of the XML tags
	static final String CHANNEL = "channel";
	static final String ITEM = "item";
	static final String TITLE = "title";
	static final String LINK = "link";
	static final String DESCRIPTION = "description";
	static final String PUB_DATE = "pubDate";
	static final String AUTHOR = "author";
	static final String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";
	static final String ENCODED = "encoded";

	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public abstract List<FeedItem> parse();

	public String getIdentity() {
		return getClass().getSimpleName();
	}

	protected InputStream getInputStream() {
		try {
			return feedUrl.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
