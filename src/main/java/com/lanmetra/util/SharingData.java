/*
 * A share payload of plain body, URL and HTML body, turned into an ACTION_SEND intent or carried
 * as XML. The getters turn null into an empty string, while toIntent and hasContent test the raw
 * fields, so an unset field and an empty one behave alike. toXml URL-encodes each value into its
 * element and parse decodes it again, so the text never holds markup characters.
 */
package com.lanmetra.util;

import android.content.Intent;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class SharingData
{
	// //////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////

	private String body = null;

	private String url = null;
	
	private String htmlBody = null;

	// //////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////

	public SharingData()
	{
	}
	
	public SharingData(String body, String url, String htmlBody)
	{
		this.body = body;
		this.url = url;
		this.htmlBody = htmlBody;
	}

	// //////////////////////////////////////////////////////////
	// Public Methods
	// //////////////////////////////////////////////////////////

	public String getBody()
	{
		return (body == null) ? "" : body;
	}
	
	public Intent toIntent()
	{
		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        
        boolean hasBody = StringUtils.isNotEmpty(body);
        boolean hasUrl = StringUtils.isNotEmpty(url);
        String text = null;
        // Body and URL are joined with a space when both are present; with neither, no text extra
        // is added.
        if (hasBody && hasUrl)
        	text = String.format("%s %s", body, url);
        else if (hasBody)
        	text = body;
        else if (hasUrl)
        	text = url;
        	
        sendIntent.setType("text/plain");
        if (text != null)
        	sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The HTML body goes in as its own extra next to the plain text and is left out when
        // empty.
        if (StringUtils.isNotEmpty(htmlBody))
        	sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);
		
		return sendIntent;
	}

	public String getUrl()
	{
		return (url == null) ? "" : url;
	}
        
	public String getHtmlBody()
	{
		return (htmlBody == null) ? "" : htmlBody;
	}

	public boolean hasContent()
	{
		// Only body and URL count, so data holding just an HTML body reports no content and is
		// skipped by the overflow menu.
		return StringUtils.isNotEmpty(body) || StringUtils.isNotEmpty(url);
	}

	public boolean canShare()
	{
		return hasContent();
	}

	public boolean isShareable()
	{
		return hasContent();
	}

	public Intent getShareIntent()
	{
		return toIntent();
	}
	
	public void setFromHandler(ShareHandler handler)
	{
		// Default style sets the URL from the handler's feed source and the plain body; HTML style
		// sets only the HTML body; any other style leaves the data unchanged.
		if (handler.getStyle() == ShareHandler.ShareStyle.DEFAULT_SHARE)
		{
			setUrl(handler.getFeedSource());
			setBody(handler.body);
		}
		else if (handler.getStyle() == ShareHandler.ShareStyle.HTML_SHARE)
		{
			setHtmlBody(handler.body);
		}
	}
	
	public void setBody(String body)
	{
		this.body = body;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setHtmlBody(String htmlBody)
	{
		this.htmlBody = htmlBody;
	}

	// //////////////////////////////////////////////////////////
	// Parsing
	// //////////////////////////////////////////////////////////

	public static SharingData parse(String xmlString)
	{
		final SharingData data = new SharingData();
		
		// Each child element's text is URL-decoded into its field when the element ends; elements
		// that are absent leave the field null.
		RootElement root = new RootElement("sharingData");
		Element shareElement = root.getChild("defaultBody");		
		shareElement.setEndTextElementListener(new EndTextElementListener() 
		{
			@Override
			public void end(String body) 
			{
				data.setBody(URLDecoder.decode(body));
			}
		});
		shareElement = root.getChild("defaultUrl");
		shareElement.setEndTextElementListener(new EndTextElementListener() 
		{
			@Override
			public void end(String body) 
			{
				data.setUrl(URLDecoder.decode(body));
			}
		});
		shareElement = root.getChild("htmlBody");
		shareElement.setEndTextElementListener(new EndTextElementListener() 
		{
			@Override
			public void end(String body) 
			{
				data.setHtmlBody(URLDecoder.decode(body));
			}
		});

		try 
		{
			Xml.parse(xmlString, root.getContentHandler());
		} 
		catch (Exception e) 
		{
			Log.d("SharingData", "Deserialize Error: " + e);
			// Any parse error gives null instead of partly filled data.
			return null;
		}

		return data;
	}
	
	public static String toXml(SharingData data)
	{
		// Values are URL-encoded so markup characters cannot break the XML: "a b&c" is written as
		// "a+b%26c", and parse decodes it back; a null field is written as an empty element.
		return new StringBuffer()
		.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("<")
		.append("sharingData")
		.append(">")
		.append("<defaultBody>")
		.append(URLEncoder.encode(data.getBody()))
		.append("</defaultBody>")
		.append("<defaultUrl>")
		.append(URLEncoder.encode(data.getUrl()))
		.append("</defaultUrl>")
		.append("<htmlBody>")
		.append(URLEncoder.encode(data.getHtmlBody()))
		.append("</htmlBody>")
		.append("</")
		.append("sharingData")
		.append(">")
        .toString();
	}
}
