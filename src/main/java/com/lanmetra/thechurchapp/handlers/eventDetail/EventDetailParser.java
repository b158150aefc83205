/*
 * Parses an event-detail XML feed into an EventDetailHandler by attaching android.sax text
 * listeners under the required data/content elements and then running one Xml.parse pass. Most
 * listeners write straight onto the handler: title, description, image URLs per screen type,
 * email, phone and signup buttons, and location name, address lines and coordinates. Date and time
 * strings instead collect in static fields shared by every instance. parse clears these first and
 * turns them into an EventItem only after the pass ends. The raw XML then goes through
 * FieldItemsParser a second time, and its items are added as buttons.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.EventItem;
import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.dataObjects.FieldItemsParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.system.EmailHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.actionsheet.ShareActionParser;

import java.net.URL;
import java.util.ArrayList;

public class EventDetailParser implements FeedParser {
	/**
	 * Static, so every instance and every call share one set; parse resets them to null at its
	 * start and reads them only once Xml.parse has returned.
	 */
	private static String startDate, startTime, endDate, endTime;
	
	/**
	 * Stores the start time in the shared static field and returns that same value.
	 */
	static String setStartTime(String s) {
		return startTime = s;
	}

	@Override
	public void parse(String xml, ActionHandler actionHandler) {
		// Unchecked cast: any other ActionHandler type throws ClassCastException before any
		// parsing starts.
		final EventDetailHandler handler = (EventDetailHandler)actionHandler;
		// Collects image URLs by screen type during the pass; it reaches the handler only if at
		// least one URL was stored.
		final ImageUrlStore imageUrls = new ImageUrlStore();
		// Clears dates left from an earlier parse, so a feed without date elements yields no
		// EventItem instead of reusing old values.
		startDate = startTime = endDate = endTime = null;
		
		RootElement root = new RootElement("data");
		// requireChild makes content mandatory: a document without it fails inside Xml.parse and
		// comes out as the RuntimeException below.
		Element content = root.requireChild("content");
			final Element location = content.getChild("location");
			final Element eventDates = content.getChild("eventdates");
		
		// Called before Xml.parse, so whatever it attaches to content takes part in the same pass.
		ShareActionParser.parse(content, handler.sharingData);
		
		// <title>
		content.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.title = StringUtils.parseText("EventDetailParser", body);
			}
		});
		
		// <subtitle>
		content.getChild("subtitle").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.subtitle = StringUtils.parseText("EventDetailParser", body);
			}
		});
		
		// <image>
		content.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				imageUrls.put(ImageUrlStore.ScreenType.NONE, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("EventDetailParser", body));
			}
		});
		// <image> double screen
		content.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				imageUrls.put(ImageUrlStore.ScreenType.DOUBLE, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("EventDetailParser", body));
			}
		});
		// <image> ipad screen
		content.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				imageUrls.put(ImageUrlStore.ScreenType.IPAD, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("EventDetailParser", body));
			}
		});
		// <image> ipad double screen
		content.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad_double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				imageUrls.put(ImageUrlStore.ScreenType.IPADDOUBLE, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("EventDetailParser", body));
			}
		});
		
		// <eventdates>
		eventDates.getChild("startdate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				startDate = StringUtils.parseText("EventDetailParser", body);
			}
		});
		eventDates.getChild("starttime").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				setStartTime(StringUtils.parseString("EventDetailParser", body));
			}
		});
		eventDates.getChild("enddate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				endDate = StringUtils.parseString("EventDetailParser", body);
			}
		});
		eventDates.getChild("endtime").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				endTime = StringUtils.parseString("EventDetailParser", body);
			}
		});
		
		// Backup date elements + parsing
		// Try <eventdate> if it isn't already set
		content.getChild("eventdate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (startDate == null) {
					startDate = StringUtils.parseText("EventDetailParser", body);
				}
			}
		});
		// Try <date> next
		content.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (startDate == null) {
					startDate = StringUtils.parseText("EventDetailParser", body);
				}
			}
		});
		
		// <description>
		content.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.description = StringUtils.parseString("EventDetailParser", body);
			}
		});
		
		// <signup> url
		content.getChild("signup").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("EventDetailParser", body);
				if (url != null) {
					NavigationItem webItem = new NavigationItem();
					webItem.title = "Link";
					webItem.subtitle = url.toExternalForm();
					webItem.setNavigationHandler(NavigationHandler.CreateHandler("externalBrowser", url));
					// Uses first argument 1, as the FieldItemsParser items at the end do; the
					// email and phone buttons use 0.
					handler.addButtonItem(1, webItem);
				}
			}
		});
		
		// <emailaddress>
		content.getChild("emailaddress").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				String email = StringUtils.parseString("EventDetailParser", body);
				// A blank or missing address adds no button.
				if (StringUtils.hasText(email)) {
					EmailHandler emailHandler = new EmailHandler();
					emailHandler.address = email;
					
					NavigationItem emailItem = new NavigationItem();
					emailItem.title = "Email";
					emailItem.subtitle = email;
					emailItem.setNavigationHandler(emailHandler);
					handler.addButtonItem(0, emailItem);
				}
			}
		});
		
		// <tel>
		content.getChild("tel").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				String phoneNumber = StringUtils.parseString("EventDetailParser", body);
				if (StringUtils.hasText(phoneNumber)) {
					PhoneHandler phoneHandler = new PhoneHandler();
					phoneHandler.number = phoneNumber;
					
					NavigationItem phoneItem = new NavigationItem();
					phoneItem.title = "Phone";
					phoneItem.subtitle = phoneNumber;
					phoneItem.setNavigationHandler(phoneHandler);
					handler.addButtonItem(0, phoneItem);
				}
			}
		});
		
		// <location> <name>
		location.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.location.title = StringUtils.parseString("EventDetailParser", body);
			}
		});
		// <location> <firstline>
		location.getChild("firstline").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				String addLine = StringUtils.parseString("EventDetailParser", body);
				// Null results are skipped, and address lines are appended in the order their
				// elements appear.
				if (addLine != null) {
					handler.location.addAddressLine(addLine);
				}
			}
		});
		// <location> <secondline>
		location.getChild("secondline").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				String addLine = StringUtils.parseString("EventDetailParser", body);
				if (addLine != null) {
					handler.location.addAddressLine(addLine);
				}
			}
		});
		// <location> <latitude>
		location.getChild("latitude").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.location.setLatitude(StringUtils.parseDouble("EventDetailParser", body));
			}
		});
		// <location> <longitude>
		location.getChild("longitude").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				handler.location.setLongitude(StringUtils.parseDouble("EventDetailParser", body));
			}
		});
		
		try {
			// Runs every listener above synchronously; when it returns, the static date fields and
			// imageUrls hold their final values.
			Xml.parse(xml, root.getContentHandler());
			
			if (imageUrls.hasAny()) {
				// With no image, whatever imageResourceSet the handler already held is left in
				// place.
				handler.imageResourceSet = imageUrls;
			}
			
			if (startDate != null) {
				// The list is created lazily and then appended to, so parsing twice into the same
				// handler adds a second EventItem.
				if (handler.events == null) {
					handler.events = new ArrayList<EventItem>();
				}
				EventItem item = new EventItem();
				// startTime, endDate and endTime may still be null here; only startDate decides
				// whether an item is created.
				item.setLegacyDatesAndTimes(startDate, startTime, endDate, endTime);
				handler.events.add(item);
			}
			
			Log.i("EventDetailParser", "Parsed");
		}
		catch (Exception e) {
			// Every failure, including a missing content element, is rethrown unchecked, which
			// also skips the field items below.
			throw new RuntimeException(e);
		}
		
		// FieldItemsParser reads the raw XML in its own pass; its items are added after everything
		// added during the SAX pass.
		for (FieldItem item : FieldItemsParser.parse(xml)) {
			handler.addButtonItem(1, item);
		}
	}
}
