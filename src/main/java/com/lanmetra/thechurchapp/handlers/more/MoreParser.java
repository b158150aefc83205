/*
 * Parses an XML feed rooted at data into the MoreHandler passed in, using android.sax listeners
 * that are all registered first and then run by one Xml.parse call as elements close. Text
 * listeners fill the handler's title, description and link fields, collect image URLs per
 * namespace into banner lists, and build navigation items for the prebuttons and postbuttons
 * blocks. Both button blocks share the handlerName and linkUrl fields, which each button's end
 * listener consumes and resets. After parsing, the banner URLs come from the image store, and one
 * extra button goes into section 0 for each of the map, give, Facebook and Twitter URLs that is
 * non-null.
 */
package com.lanmetra.thechurchapp.handlers.more;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MoreParser implements FeedParser {
	
	/**
	 * Shared by the pre and post button listeners; they hold the handler name and link of the
	 * button being parsed and go back to null at each button's end, so the next button starts
	 * empty.
	 */
	private String handlerName = null;
	private String linkUrl = null;
	
	@Override
	public void parse(String content, final ActionHandler actionHandler) {
		
		// Throws ClassCastException if the handler passed in is not a MoreHandler.
		final MoreHandler moreHandler = (MoreHandler)actionHandler;
		
		// Each item is filled by its button's child listeners, then copied and reset at the
		// button's end, so one instance serves every button in its block.
		final NavigationItem preButtonItem = new NavigationItem(true);
		final NavigationItem postButtonItem = new NavigationItem(true);
		final ImageUrlStore imageUrlStore = new ImageUrlStore();
		
		// One list per image namespace; a URL is appended as each image closes, and the list is
		// stored when its images element closes.
		final List<URL> noneBanners = new ArrayList<URL>();
		final List<URL> doubleBanners = new ArrayList<URL>();
		final List<URL> ipadBanners = new ArrayList<URL>();
		final List<URL> ipadDoubleBanners = new ArrayList<URL>();
		
		RootElement root = new RootElement("data");
		
		// With requireChild, android.sax fails the parse when the element is absent; that
		// exception is rethrown below as a RuntimeException.
		Element header = root.requireChild("header");
		Element content2 = root.requireChild("content");

		
		Element images = content2.getChild("images");
		// Same local name images but with a namespace URI, so each of these matches only elements
		// in its namespace, while the plain getChild above matches images with no namespace.
		Element doubleImages = content2.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/double/", "images");
		Element ipadImages = content2.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad/", "images");
		Element ipadDoubleImages = content2.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad_double/", "images");
		
		Element preButtons = content2.getChild("prebuttons");
		
		Element preButton = preButtons.getChild("button");
		
		Element postButtons = content2.getChild("postbuttons");
		
		Element postButton = postButtons.getChild("button");
		
		header.requireChild("title").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.title = StringUtils.parseText("MoreParser", body);
			}
		});
		
		content2.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.description = StringUtils.parseText("MoreParser", body);
			}
		});
		
		// The parsed URL is stored as is; after parsing, a map button is added only when it is
		// non-null.
		content2.getChild("map").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.mapUrl = StringUtils.parseUrl("MoreParser",body);
			}
		});
		
		content2.getChild("give").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.giveUrl = StringUtils.parseUrl("MoreParser",body);
			}
		});
		
		content2.getChild("twitter").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.twitterUrl = StringUtils.parseUrl("MoreParser",body);
			}
		});
		
		content2.getChild("facebook").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				moreHandler.facebookUrl = StringUtils.parseUrl("MoreParser",body);
			}
		});
		
		
		images.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Only URLs that parse to non-null are kept, so a bad entry is skipped rather than
				// stored as null.
				URL url = StringUtils.parseUrl("MoreParser",body);
				
				if(url != null) noneBanners.add(url);
			}
		});
		
		doubleImages.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("MoreParser",body);
				
				if(url != null) doubleBanners.add(url);
			}
		});
		
		ipadImages.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("MoreParser",body);
				
				if(url != null) ipadBanners.add(url);
			}
		});
		
		ipadDoubleImages.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("MoreParser",body);
				
				if(url != null) ipadDoubleBanners.add(url);
			}
		});
		
		images.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Stores the list under the NONE screen type once all of its images have been
				// added.
				imageUrlStore.putList(ImageUrlStore.ScreenType.NONE, ImageUrlStore.ImageType.IMAGES, noneBanners);		
			}
		});
		
		doubleImages.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				imageUrlStore.putList(ImageUrlStore.ScreenType.DOUBLE, ImageUrlStore.ImageType.IMAGES, doubleBanners);		
			}
		});
		
		ipadImages.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				imageUrlStore.putList(ImageUrlStore.ScreenType.IPAD, ImageUrlStore.ImageType.IMAGES, ipadBanners);		
			}
		});
		
		ipadDoubleImages.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				imageUrlStore.putList(ImageUrlStore.ScreenType.IPADDOUBLE, ImageUrlStore.ImageType.IMAGES, ipadDoubleBanners);		
			}
		});
		
		preButton.getChild("nameandroid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// nameandroid is optional and parsed with parseOptionalText; it is stored as a
				// priority name, apart from the required name below.
				preButtonItem.setPriorityName(StringUtils.parseOptionalText("MoreParser", body));
			}
		});
		
		preButton.requireChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				preButtonItem.setName(StringUtils.parseText("MoreParser", body));
			}
		});
		
		preButton.getChild("handlerandroid").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// The Android value always overwrites, while the plain handler listener only fills
				// a null value, so handlerandroid wins whichever order the two appear in: handler
				// x then handlerandroid y gives y, and handlerandroid y then handler x also gives
				// y.
				handlerName = body;
			}
		});
		
		preButton.requireChild("handler").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				if(handlerName == null) handlerName = body;
			}
		});
		
		// Same precedence as the handler pair: linkandroid overrides link in either order.
		preButton.getChild("linkandroid").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				linkUrl = body;
			}
		});
		
		preButton.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				if(linkUrl == null) linkUrl = body;
			}
		});
		
		preButton.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Adds the finished item to section 0; clearing handlerName and linkUrl afterwards
				// keeps one button's values from leaking into the next, including into the post
				// buttons.
				preButtonItem.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, linkUrl));
				moreHandler.addButtonItem(0, preButtonItem.copy());
				preButtonItem.reuse();
				handlerName = null;
				linkUrl = null;
			}
		});
		
		postButton.getChild("nameandroid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				postButtonItem.setPriorityName(StringUtils.parseOptionalText("MoreParser", body));
			}
		});
		
		postButton.requireChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				postButtonItem.setName(StringUtils.parseText("MoreParser", body));
			}
		});
		
		postButton.getChild("handlerandroid").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				handlerName = body;
			}
		});
		
		postButton.requireChild("handler").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				if(handlerName == null) handlerName = body;
			}
		});
		
		postButton.getChild("linkandroid").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				linkUrl = body;
			}
		});
		
		postButton.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				if(linkUrl == null) linkUrl = body;
			}
		});
		
		postButton.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				//Need to make a copy because more than one may be added
				postButtonItem.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, linkUrl));
				// Post buttons go to section 1; otherwise this matches the pre button end
				// listener.
				moreHandler.addButtonItem(1, postButtonItem.copy());
				postButtonItem.reuse();
				handlerName = null;
				linkUrl = null;
			}
		});
		
		try{
			// Runs the listeners registered above synchronously while the string is parsed; the
			// fields and lists read below are complete only after this returns.
			Xml.parse(content, root.getContentHandler());
			
			//Set the banner picture
			moreHandler.bannerURLs = imageUrlStore.getUrls(ImageUrlStore.ImageType.IMAGES);		
			
			// index counts only the links that are present, in the fixed order map, give,
			// facebook, twitter, all in section 0; with only map and twitter set, map gets 0 and
			// twitter gets 1.
			int index = 0;
			
			if(moreHandler.mapUrl != null) {		
				moreHandler.addButtonItem(0, index++, NavigationItem.createNavigationItem(R.string.view_map, "locations", moreHandler.mapUrl));
			}
			
			if(moreHandler.giveUrl != null) {
				moreHandler.addButtonItem(0, index++, NavigationItem.createNavigationItem(R.string.give, "externalBrowser", moreHandler.giveUrl));
			}
			
			if(moreHandler.facebookUrl != null) {
				moreHandler.addButtonItem(0, index++, NavigationItem.createNavigationItem(R.string.facebook, "externalBrowser", moreHandler.facebookUrl));
			}
			
			if(moreHandler.twitterUrl != null) {
				moreHandler.addButtonItem(0, index++, NavigationItem.createNavigationItem(R.string.twitter, "externalBrowser", moreHandler.twitterUrl));
			}
			
			Log.i("MoreParser", "Parsed");
			
		}catch(Exception e){
			// Any parse or listener failure, including a missing required element, is wrapped
			// unchecked and passed to the caller; the handler may already hold fields set before
			// the failure.
			throw new RuntimeException(e);
		}
	}

}
