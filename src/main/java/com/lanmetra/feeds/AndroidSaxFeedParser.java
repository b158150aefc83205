/*
 * Builds the list of feed items from an RSS document fetched from the feed URL. Listeners
 * registered on the rss/channel/item path fill one current item while the document streams
 * through. When each item ends, a copy of it is stored and a fresh one is started.
 */
package com.lanmetra.feeds;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/* 
 * AndroidSaxFeedParser.java
 *
 * Reads the items of an RSS feed with the android.sax element listeners.
 * 
 */

public class AndroidSaxFeedParser extends BaseFeedParser {

	public AndroidSaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	public List<FeedItem> parse() {
		// A one-element array lets the final anonymous listeners swap in a new item, which a
		// captured local could not do.
		final FeedItem[] currentItem = { new FeedItem() };
		final List<FeedItem> items = new ArrayList<FeedItem>();
		RootElement root = new RootElement("rss");
		Element item = root.getChild(CHANNEL).getChild(ITEM);
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// Stores a copy and starts a fresh item, so fields absent from the next item keep
				// FeedItem's defaults instead of earlier values.
				items.add(currentItem[0].copy());
				currentItem[0] = new FeedItem();
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setTitle(body);
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setLink(body);
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setDescription(body);
			}
		});
		// Matched by namespace URI plus local name, so an encoded element outside the content
		// namespace is ignored.
		item.getChild(CONTENT_NAMESPACE, ENCODED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setContentEncoded(body);
			}
		});
		item.getChild(AUTHOR).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setAuthor(body);
			}
		});
		item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem[0].setDate(body);
			}
		});
		try {
			InputStream in = getInputStream();
			try {
				// Parsing runs the listeners synchronously, so items is complete when this
				// returns.
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, whether from the network or from malformed XML, becomes unchecked, and
			// the items gathered so far are dropped.
			throw new RuntimeException(e);
		}
		return items;
	}
}
