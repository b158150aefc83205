/*
 * Turns an XML string into a LocationList by parsing the document once, handing each location
 * element to LocationParser as its own XML snippet, and using the first title element as the
 * list's title.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import com.lanmetra.util.DomXmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocationsParser {
	
	private static final String TAG = "LocationsParser";
	
	private static final String LOCATION = "location";
	private static final String TITLE = "title";
	
	public LocationList parse(String xml){
		Document doc;
		LocationList locationList;
		try {
			doc = DomXmlUtil.getDocument(xml);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return new LocationList();
		}
		
		locationList = getLocationListFromDocument(doc);
		String title = getTitleFromDocument(doc);
		locationList.setTitle(title);
		return locationList;
	}
	
	private String getTitleFromDocument(Document doc){
		String title;
		NodeList titleNodes = doc.getElementsByTagName(TITLE);
		//find the title in the document
		if(titleNodes.getLength() > 0){
			// getElementsByTagName searches the whole document in order, so this is the first
			// title element anywhere, which can be one nested inside a location if none comes
			// before it.
			title = titleNodes.item(0).getTextContent();
		}else{
			title = "";
		}
		return title;
	}

	private LocationList getLocationListFromDocument(Document doc) {
		LocationList locationList = new LocationList();
		NodeList locationNodes = doc.getElementsByTagName(LOCATION);
		for(int i=0;i<locationNodes.getLength();i++){
			Node currentLocation = locationNodes.item(i);
			// Each location is serialized back to XML and reparsed on its own, and a null from
			// LocationParser drops that location.
			String locationXml = DomXmlUtil.getNodeXml(currentLocation);			
			Location parsedLoc = parseLocation(locationXml);
			if( parsedLoc != null){
				locationList.addLocation(parsedLoc);
			}
		}
		return locationList;
	}

	private Location parseLocation(String locationXml) {
		Location loc = null;
		LocationParser locationParser = new LocationParser();
		loc = locationParser.parse(locationXml);
		return loc;
	}
	
}
