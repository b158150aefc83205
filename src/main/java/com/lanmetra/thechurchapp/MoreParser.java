/*
 * Turns the page XML into a MorePage using android.sax listeners: each element path gets a
 * callback that writes into the result or into scratch objects captured by the anonymous classes.
 * Fields are set as their end tags arrive, so the object is complete only after Xml.parse returns.
 * Buttons are gathered in one reusable NavigationItem per list, which is copied into the page at
 * each button's end tag and then reset. A missing required element or malformed XML makes parse
 * throw a RuntimeException wrapping the cause.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MoreParser {
	
	private static final String TAG = "MoreParser";
	
	/**
	 * Returns the identity of the parser
	 * @return The identity of the parser
	 */
	public String getIdentity() {
		// Returns the log tag, which also labels every ParseUtil call below.
		return TAG;
	}
	
	static final String TABLET_NAMESPACE = "http://dashboard.thechurchapp.org/platform/feeds/schemas/tablet/";
	static final String DOUBLE_NAMESPACE = "http://dashboard.thechurchapp.org/platform/feeds/schemas/double/";
	
	/**
	 * Element names are matched in the empty namespace, except the 2x image, which uses
	 * DOUBLE_NAMESPACE.
	 */
	private static final String DATA = "data";
	private static final String HEADER = "header";
	private static final String TITLE = "title"; // found within header
	
	private static final String CONTENT = "content";
	private static final String DESCRIPTION = "description";
	private static final String MAP = "map";
	private static final String GIVE = "give";
	private static final String IMAGES = "images";
	private static final String IMAGE = "image";
	private static final String PRE_BUTTONS = "prebuttons";
	private static final String POST_BUTTONS = "postbuttons";
	private static final String BUTTON = "button";
	private static final String NAME = "name";
	private static final String NAME_PRIORITY = "nameandroid";
	private static final String LINK = "link";
	private static final String LINK_PRIORITY = "linkandroid";
	private static final String HANDLER = "handler";
	private static final String HANDLER_PRIORITY = "handlerandroid";
	private static final String FACEBOOK = "facebook";
	private static final String TWITTER = "twitter";

	/**
	 * Parses XML into a more page object
	 * @param xml The XML to parse
	 * @return The parsed more page object
	 */
	public MorePage parse(String xml) {
		// create more page in which to save data
		final MorePage morePage = new MorePage();
		
		// Scratch items shared by the listener callbacks; each holds the fields of the button
		// currently being read and is reset after that button is stored.
		final NavigationItem currentPreButton = new NavigationItem(true);
		final NavigationItem currentPostButton = new NavigationItem(true);
		// Filled in document order and handed to the page only when the images element closes, so
		// with no images element the page's lists stay null.
		final List<URL> banners = new ArrayList<URL>();
		final List<URL> banners2x = new ArrayList<URL>();
		
		// set up root element
		RootElement root = new RootElement(DATA);
		
		// header
		Element header = root.requireChild(HEADER);
		
		// content
		Element content = root.requireChild(CONTENT);
		// getChild only registers a path, and an absent element never fires its listeners;
		// requireChild instead makes parsing fail when that child is missing.
		Element images = content.getChild(IMAGES);
		Element pre_buttons = content.getChild(PRE_BUTTONS);
		Element pre_button = pre_buttons.getChild(BUTTON);
		Element post_buttons = content.getChild(POST_BUTTONS);
		Element post_button = post_buttons.getChild(BUTTON);
		
		// header/title
		header.requireChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				// Both header and title are required, so a feed without them fails to parse.
				morePage.title = ParseUtil.requiredString(TAG, text);
			}
		});
		
		// content/description
		content.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				morePage.description = ParseUtil.requiredString(TAG, text);
			}
		});
		
		content.getChild(MAP).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				// optionalUrl may yield null, and MoreActivity treats a null URL as the signal to
				// hide the matching button.
				morePage.mapUrl = ParseUtil.optionalUrl(TAG, text);
			}
		});
		
		content.getChild(GIVE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				morePage.giveUrl = ParseUtil.optionalUrl(TAG, text);
			}
		});
		
		content.getChild(TWITTER).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				morePage.twitterUrl = ParseUtil.optionalUrl(TAG, text);
			}
		});
		
		content.getChild(FACEBOOK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				morePage.facebookUrl = ParseUtil.optionalUrl(TAG, text);
			}
		});
		
		// content/images
		images.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String text) {
				// A null result is skipped so the banner list holds only URLs.
				URL url = ParseUtil.optionalUrl(TAG, text);
				if (url != null)
					banners.add(url);
			}
		});
		
		// The same local name in DOUBLE_NAMESPACE is a separate path, so these images go to the 2x
		// list that MorePage prefers on high-density displays.
		images.getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String text) {
				URL url = ParseUtil.optionalUrl(TAG, text);
				if (url != null)
					banners2x.add(url);
			}
		});
		
		// Both lists are passed by reference, so the page holds the same lists the image listeners
		// filled.
		images.setEndElementListener(new EndElementListener() {
			public void end() {
				morePage.setImages(banners);
				morePage.set2xImages(banners2x);
			}
		});
		
		// Priority name and handler are kept beside the defaults on the same item; name and
		// handler are required for each button, while the priority variants are optional.
		pre_button.getChild(NAME_PRIORITY).setEndTextElementListener( new EndTextElementListener() {
			public void end(String text) {
				currentPreButton.setPriorityName(ParseUtil.optionalString(TAG, text));
			}
		});
		
		pre_button.requireChild(NAME).setEndTextElementListener( new EndTextElementListener() {
			public void end(String text) {
				currentPreButton.setName(ParseUtil.requiredString(TAG, text));
			}
		});
		
		pre_button.getChild( HANDLER_PRIORITY ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String handlerString) {
				currentPreButton.getPriorityHandler().resolveType(handlerString);
			}
		});
		
		pre_button.requireChild( HANDLER ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String handlerString) {
				currentPreButton.getDefaultHandler().resolveType(handlerString);
			}
		});
		
		// The priority link is stored on both handlers of the item, as the plain link below is, so
		// each handler carries both URIs whichever handler is later chosen.
		pre_button.getChild( LINK_PRIORITY ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String feedUri) {
				currentPreButton.getDefaultHandler().setPriorityFeedUri(feedUri);
				currentPreButton.getPriorityHandler().setPriorityFeedUri(feedUri);
			}
		});
		
		pre_button.getChild( LINK ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String feedUri) {
				currentPreButton.getDefaultHandler().setFeedUri(feedUri);
				currentPreButton.getPriorityHandler().setFeedUri(feedUri);
			}
		});

		// copy snapshots the scratch item before reuse resets it; adding currentPreButton itself
		// would put the same object into the list for every button.
		pre_button.setEndElementListener(new EndElementListener() {
			public void end() {
				morePage.preButtons.add(currentPreButton.copy());
				
				currentPreButton.reuse();
			}
		});
		
		// Post buttons repeat the pre-button wiring against their own scratch item and list.
		post_button.getChild(NAME_PRIORITY).setEndTextElementListener( new EndTextElementListener() {
			public void end(String text) {
				currentPostButton.setPriorityName(ParseUtil.optionalString(TAG, text));
			}
		});
		
		post_button.requireChild(NAME).setEndTextElementListener( new EndTextElementListener() {
			public void end(String text) {
				currentPostButton.setName(ParseUtil.requiredString(TAG, text));
			}
		});
		
		post_button.getChild( HANDLER_PRIORITY ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String handlerString) {
				currentPostButton.getPriorityHandler().resolveType(handlerString);
			}
		});
		
		post_button.requireChild( HANDLER ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String handlerString) {
				currentPostButton.getDefaultHandler().resolveType(handlerString);
			}
		});
		
		post_button.getChild( LINK_PRIORITY ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String feedUri) {
				currentPostButton.getDefaultHandler().setPriorityFeedUri(feedUri);
				currentPostButton.getPriorityHandler().setPriorityFeedUri(feedUri);
			}
		});
		
		post_button.getChild( LINK ).setEndTextElementListener(new EndTextElementListener() {
			public void end(String feedUri) {
				currentPostButton.getDefaultHandler().setFeedUri(feedUri);
				currentPostButton.getPriorityHandler().setFeedUri(feedUri);
			}
		});
		
		post_button.setEndElementListener(new EndElementListener() {
			public void end() {
				morePage.postButtons.add(currentPostButton.copy());
				
				currentPostButton.reuse();
			}
		});

		// Any failure, including a missing required element, is rethrown unchecked, so callers
		// never receive a partly filled page.
		try {
			// parse!
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
		} catch (Exception e) {
			
			// throw exception - failure
			throw new RuntimeException(e);
		}

		// return parsed more page object
		return morePage;
	}

}
