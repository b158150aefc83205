/*
 * Parses an RSS feed from the stream the base class opens. A namespace-aware SAX parser drives
 * RssHandler, which gathers the text of each element; when an element inside an item closes, it
 * stores that text on the item being built. Items join the list in document order as each item
 * element closes. Any failure while creating the parser, opening, reading or parsing surfaces as a
 * RuntimeException.
 */
package com.lanmetra.feeds;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/* 
 * SaxFeedParser.java
 *
 * Reads the items of an RSS feed with a plain SAX parser.
 * 
 */

public class SaxFeedParser extends BaseFeedParser {

	public SaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	public List<FeedItem> parse() {
		RssHandler handler = new RssHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness, localName and uri can arrive empty, and every tag check
			// in the handler, including the content:encoded one, would miss.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			InputStream in = getInputStream();
			try {
				parser.parse(in, handler);
			} finally {
				// Closing in finally releases the connection's stream even when parsing throws
				// partway through.
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return handler.getItems();
	}

	/**
	 * Collects the items of the feed as the parser walks it.
	 */
	private static class RssHandler extends DefaultHandler {
		private final List<FeedItem> items = new ArrayList<FeedItem>();
		private FeedItem currentItem;
		private StringBuilder text = new StringBuilder();

		List<FeedItem> getItems() {
			return items;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			// Each element starts with an empty buffer, so text from an earlier sibling or parent
			// is not carried into it.
			text.setLength(0);
			if (ITEM.equals(localName)) {
				currentItem = new FeedItem();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// Elements outside an item, such as the channel's own title and link, are skipped.
			if (currentItem == null) {
				return;
			}
			String body = text.toString();
			if (ITEM.equals(localName)) {
				items.add(currentItem);
				currentItem = null;
			} else if (CONTENT_NAMESPACE.equals(uri) && ENCODED.equals(localName)) {
				currentItem.setContentEncoded(body);
			} else if (TITLE.equals(localName)) {
				currentItem.setTitle(body);
			} else if (LINK.equals(localName)) {
				// Only the link is trimmed, since line breaks around a URL would break it; the
				// other fields keep their whitespace.
				currentItem.setLink(body.trim());
			} else if (DESCRIPTION.equals(localName)) {
				currentItem.setDescription(body);
			} else if (AUTHOR.equals(localName)) {
				currentItem.setAuthor(body);
			} else if (PUB_DATE.equals(localName)) {
				currentItem.setDate(body);
			}
			text.setLength(0);
		}
	}
}
