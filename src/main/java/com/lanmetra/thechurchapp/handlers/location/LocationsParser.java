/*
 * Fills a LocationsHandler from a locations feed. The XML is parsed into a DOM, and each location
 * element is turned back into a string, decoded and parsed with LocationXmlParser. Non-null
 * results are added in document order. The text of the first title element, or an empty string,
 * becomes the title. Any exception is logged and stops the work, so locations already added remain
 * and the title is left unset.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.util.Log;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.DecodeUtil;
import com.lanmetra.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LocationsParser implements FeedParser
{	
	@Override
	public void parse(String xml, ActionHandler initialHandler)
	{
		// The cast sits outside the try, so a handler of any other type throws ClassCastException
		// to the caller.
		LocationsHandler handler = (LocationsHandler)initialHandler;
		
		try
		{
			Document doc = XmlUtil.parseDocument(xml);
			
			addLocations(handler, doc);
			handler.setTitle(readTitle(doc));
		}
		catch(Exception e)
		{
			Log.e("LocationsParser", e.toString());
		}		
	}
	
	private void addLocations(LocationsHandler handler, Document doc)
	{
		NodeList locationNodes = doc.getElementsByTagName("location");
		for(int i = 0; i < locationNodes.getLength(); i++)
		{
			String locationString = XmlUtil.nodeToString(locationNodes.item(i));
			Location location = decodeAndParseLocation(locationString);
			if(location != null)
				handler.addLocation(location);
		}
	}
	
	private String readTitle(Document doc)
	{
		// getElementsByTagName searches every descendant, so the first title anywhere in the
		// document wins.
		NodeList titleNodes = doc.getElementsByTagName("title");
		if(titleNodes.getLength() > 0)
			return titleNodes.item(0).getTextContent();
		else
			return "";
	}
	
	private Location decodeAndParseLocation(String encodedLocationString)
	{
		String locationString = DecodeUtil.decode(encodedLocationString, false);
		LocationXmlParser parser = new LocationXmlParser();
		Location location = parser.parseLocation(locationString);
		return location;
	}
}
