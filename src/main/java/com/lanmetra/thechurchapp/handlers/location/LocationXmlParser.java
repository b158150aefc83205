/*
 * Parses one location's XML fragment into a Location using the Android SAX element API. Listeners
 * on the root's name, latitude and longitude, and on each address/line child, write straight into
 * the Location. The link, phone and servicetimes elements become FieldItems, which are collected
 * in a local list. After a successful parse, those items are added first, then whatever
 * FieldItemsParser extracts from the same XML. Any parse exception is logged and yields null, so
 * callers must check the result.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.dataObjects.FieldItemsParser;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationXmlParser
{
	public Location parseLocation(String xml)
	{
		final Location location = new Location();
		final List<FieldItem> navItems = new ArrayList<FieldItem>();
		
		// RootElement requires the document's root to be named location; any other root makes
		// Xml.parse throw, and the method returns null.
		final RootElement root = new RootElement("location");
		Element addressElement = root.getChild("address");
		Element nameElement = root.getChild("name");
		// Each listener runs when its element's end tag is reached and receives the element's
		// text.
		nameElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String text)
			{
				location.title = StringUtils.parseString("LocationParser", text);
			}
		});
		
		Element latitudeElement = root.getChild("latitude");
		latitudeElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				location.setLatitude(StringUtils.parseDouble("LocationParser", body));
			}
		});
		
		Element longitudeElement = root.getChild("longitude");
		longitudeElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				location.setLongitude(StringUtils.parseDouble("LocationParser", body));
			}
		});
		
		Element linkElement = root.getChild("link");
		linkElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String linkString)
			{
				// An empty link adds nothing. A non-empty one becomes an externalBrowser item
				// whose uri is the parsed link text.
				if(StringUtils.isNotEmpty(linkString))
				{
					FieldItem link = new FieldItem();
					link.handlerName = "externalBrowser";
					link.title = "Website";
					link.subtitle = linkString;
					link.uri = Uri.parse(linkString);
					navItems.add(link);
				}
			}
		});
		Element phoneElement = root.getChild("phone");
		phoneElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String number)
			{
				// The number is used twice: as the visible subtitle and as the param value for the
				// phone handler.
				if(StringUtils.isNotEmpty(number))
				{
					FieldItem phone = new FieldItem();
					phone.handlerName = "phone";
					phone.title = "Phone";
					phone.subtitle = number;
					phone.putParam("param", number);
					navItems.add(phone);
				}
			}
		});
		
		Element serviceTimesElement = root.getChild("servicetimes");
		serviceTimesElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String serviceTimes)
			{
				if(StringUtils.isNotEmpty(serviceTimes))
				{
					FieldItem freeTextItem = new FieldItem();
					freeTextItem.title = "Service Times";
					freeTextItem.subtitle = serviceTimes;
					// Inserted at index 0, so service times come first in the list even when link
					// or phone ended earlier in the document. Unlike the other two items, it sets
					// no handlerName.
					navItems.add(0, freeTextItem);
				}
			}
		});
		
		// Each line child of address calls addAddressLine, so several lines build up in document
		// order.
		Element addressLine = addressElement.getChild("line");
		addressLine.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String addressLine)
			{
				location.addAddressLine(StringUtils.parseLine("LocationParser", addressLine));
			}
		});
		
		try
		{
			Xml.parse(xml, root.getContentHandler());
			Log.i("LocationParser", "Parsed");
		}
		catch (Exception e)
		{
			Log.e("LocationParser", "Error processing location: " + e.toString());
			return null;
		}
		
		// Reached only after a successful parse, so a failed fragment adds no field items.
		// FieldItemsParser then reads the whole XML string again on its own.
		location.addFieldItems(navItems);
		location.addFieldItems(FieldItemsParser.parse(xml));
		
		return location;
	}
}
