/*
 * Turns an event-detail XML document into an EventDetail by building an android.sax element tree
 * under data/content, attaching a text listener to each field, then running one SAX pass. Each
 * listener writes straight into the EventDetail or its location as that element's closing tag is
 * reached, so values arrive in document order. Sharing texts are gathered in a separate Sharing
 * object that is attached to the result only when the sharing element closes. Any parse failure,
 * including a missing required element, reaches the caller as a RuntimeException.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

public class EventDetailParser {
	/**
	 * Returned by getIdentity and passed as the first argument to every ParseUtil call below.
	 */
	private static final String TAG = "EventDetailParser";
	
	private static final String DATA = "data";
	private static final String CONTENT = "content";
	private static final String TITLE = "title";
	private static final String LOCATION = "location";
	
	private static final String SHARING = "sharing";
	private static final String URL = "url";
	private static final String POST = "post";

	private static final String SIGNUP = "signup";

	private static final String EMAIL = "email";
	private static final String SUBJECT = "subject";
	private static final String BODY = "body";
	
	private static final String DATE_DESCRIPTION = "date";
	private static final String NAME = "name";
	private static final String FIRST_LINE = "firstline";
	private static final String SECOND_LINE = "secondline";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String DESCRIPTION = "description";
	
	private static final String FACEBOOK = "facebook";
	private static final String TWITTER = "twitter";
	
	private static final String CONTACT_EMAIL = "emailaddress";
	
	private static final String CONTACT_TEL = "tel";
	
	public String getIdentity() {
		return TAG;
	}

	/**
	 * The element tree and listeners are rebuilt on each call, and the callbacks fill the returned
	 * object in place before Xml.parse returns.
	 */
	public EventDetail parse(String xml) {
		final EventDetail eventDetail = new EventDetail();
		// Kept apart from eventDetail so that a document with no sharing element leaves
		// eventDetail.sharing as EventDetail created it rather than pointing at an empty Sharing.
		final Sharing currentSharing = new Sharing();
		
		RootElement root = new RootElement(DATA);
		
		// requireChild makes the parse throw when content is missing under data; children taken
		// with getChild are simply matched when present and ignored when absent.
		Element content = root.requireChild(CONTENT);
        
		final Element location = content.getChild(LOCATION);
		
        final Element sharing = content.getChild(SHARING);
        
        Element title = content.requireChild(TITLE);
        title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.title = ParseUtil.requiredString(TAG, body);
			}
        });

        // The date element itself may be absent, yet when present its text goes through
        // requiredString, as the title's does.
        Element dateDescription = content.getChild(DATE_DESCRIPTION);
        dateDescription.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
				eventDetail.dateDescription = ParseUtil.requiredString(TAG, body);
			}
        });
        
        // The description element must exist, but its text goes through optionalString and so may
        // be empty.
        Element description = content.requireChild(DESCRIPTION);
        description.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
				eventDetail.description = ParseUtil.optionalString(TAG, body);
			}
        });
        
        Element signup = content.getChild(SIGNUP);
        signup.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.signupUrl = ParseUtil.optionalUrl(TAG, body);
			}
        });

        Element contactEmail = content.getChild(CONTACT_EMAIL);
        contactEmail.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.contactEmail = ParseUtil.optionalString(TAG, body);
			}
        });
        
        Element contactPhone = content.getChild(CONTACT_TEL);
        contactPhone.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.contactPhone = ParseUtil.optionalString(TAG, body);
			}
        });
        
        Element locationName = location.getChild(NAME);
        locationName.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.location.name = ParseUtil.optionalString(TAG, body);
			}
        });
        
        // Both address lines go through addAddressLine once per closing tag, in the order the tags
        // appear; for firstline "Main St" then secondline "Springfield" the location receives
        // "Main St" first and "Springfield" second.
        Element firstLine = location.getChild(FIRST_LINE);
        firstLine.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.location.addAddressLine(ParseUtil.optionalString(TAG, body));
			}
        });
        
        Element secondLine = location.getChild(SECOND_LINE);
        secondLine.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.location.addAddressLine(ParseUtil.optionalString(TAG, body));
			}
        });
        
        Element latitude = location.getChild(LATITUDE);
        latitude.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.location.setLatitude(ParseUtil.optionalNumber(TAG, body));
			}
        });
        
        Element longitude = location.getChild(LONGITUDE);
        longitude.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				eventDetail.location.setLongitude(ParseUtil.optionalNumber(TAG, body));
			}
        });
        
        // The twitter URL passes through optionalUrl, while the post, subject and body texts below
        // are stored as the raw element text with no ParseUtil check.
        Element twitterUrl = sharing.getChild(TWITTER).getChild(URL);
        twitterUrl.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentSharing.twitterUrl = ParseUtil.optionalUrl(TAG, body);
			}
        });
        
        Element twitterPost = sharing.getChild(TWITTER).getChild(POST);
        twitterPost.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentSharing.twitterPost = body;
			}
        });
        
        Element facebookPost = sharing.getChild(FACEBOOK).getChild(POST);
        facebookPost.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentSharing.facebookPost = body;
			}
        });
        
        Element emailSubject = sharing.getChild(EMAIL).getChild(SUBJECT);
        emailSubject.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentSharing.emailSubject = body;
			}
        });
        
        Element emailBody = sharing.getChild(EMAIL).getChild(BODY);
        emailBody.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentSharing.emailBody = body;
			}
        });
        
        // Attaching here, after all nested sharing children have closed, hands over a Sharing that
        // already holds every text found in the document.
        sharing.setEndElementListener(new EndElementListener() {
			public void end() {
				eventDetail.sharing = currentSharing;
			}
        });
        
        // Xml.parse drives the content handler synchronously, so every listener above has run by
        // the time the log line is reached.
        try {
            Xml.parse(xml, root.getContentHandler());
        	
            Log.i(TAG, "Parsed");            
        }
        catch (Exception e) {
            // Wrapping turns the checked SAX and I/O exceptions into an unchecked one, and the
            // partly filled eventDetail is never returned in that case.
            throw new RuntimeException(e);
        }
        
        return eventDetail;		
	}
}
