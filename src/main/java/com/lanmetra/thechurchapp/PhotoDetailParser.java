/*
 * Builds a PhotoDetail from feed XML with Android's SAX element tree: listeners are registered on
 * paths under data/content before parsing, and each copies an element's text into the photo or
 * into one shared Sharing object. The Sharing object is attached to the photo only when a buttons
 * element closes, so XML without buttons leaves sharing null. Any parse error returns null rather
 * than a partly filled photo.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

import java.io.ByteArrayInputStream;

public class PhotoDetailParser
	{
	private static final String TAG = "PhotoDetailParser";
	
	/**
	 * An image element in this namespace is told apart from the plain image element and supplies
	 * the extra-high-density URL.
	 */
	static final String DOUBLE_NAMESPACE = "http://dashboard.thechurchapp.org/platform/feeds/schemas/double/";
	private static final String DATA = "data";
	private static final String CONTENT = "content";
	private static final String IMAGE = "image";
	private static final String DESCRIPTION = "description";	
	private static final String BUTTONS = "buttons";
	private static final String BUY = "buy";
	private static final String LINK = "link";
	private static final String TWITTER = "twitter";
	private static final String POST = "post";
	private static final String FACEBOOK = "facebook";
	private static final String EMAIL = "email";
	private static final String SUBJECT = "subject";
	private static final String BODY = "body"; 
	
	public PhotoDetail parse(String xml)
		{
		// Element names are matched exactly, so the tags must already be lowercase.
		Log.d(TAG, "XML With Lowercase Tags: " + xml);
	 		
		final PhotoDetail photo = new PhotoDetail();
		final Sharing sharing = new Sharing();
		
		final RootElement root = new RootElement(DATA);		
		final Element content = root.getChild(CONTENT);
		final Element buttons = content.getChild(BUTTONS);
		
		// The plain, un-namespaced image element fills the medium-density URL.
		content.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{
					photo.getImage().setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
					}
			});
		
		// Same local name as above, but only in DOUBLE_NAMESPACE; it fills the extra-high-density
		// URL.
		content.getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{
					photo.getImage().setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
					}
			});	
		
		content.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{
					photo.setDescription(body);
					}
			});
		
		// Buttons
		buttons.getChild(BUY).getChild(LINK).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.buyUrl = ParseUtil.optionalUrl(TAG, body);
					}
			});
		buttons.getChild(TWITTER).getChild(LINK).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.twitterUrl = ParseUtil.optionalUrl(TAG, body);
					}
			});
		buttons.getChild(TWITTER).getChild(POST).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.twitterPost = body;
					}
			});
		buttons.getChild(FACEBOOK).getChild(POST).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.facebookPost = body;
					}
			});	
		buttons.getChild(EMAIL).getChild(SUBJECT).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.emailSubject = body;
					}
			});
		buttons.getChild(EMAIL).getChild(BODY).setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
					{						
					sharing.emailBody = body;
					}
			});	
		
		// Fires after all button children have been read, so the Sharing instance filled by the
		// listeners above is complete when attached.
		buttons.setEndElementListener(new EndElementListener()
			{
				public void end()
					{
					photo.setSharing(sharing);
					}
			});
					
		// Parse
		try
			{			
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());			
			// All listeners fire during this call, so the photo is fully filled once it returns.
			Xml.parse(bais, Xml.Encoding.UTF_8, root.getContentHandler());
			Log.i(TAG, "Parsed");
			bais.close();
			}
		catch (Exception e)
			{	
			e.printStackTrace();
			Log.e(TAG, "Error Parsing Photo Detail XML: " + e.toString());
			// On failure null is returned instead of the partly filled photo.
			return null;
			}
		
		return photo;
		}
	}
