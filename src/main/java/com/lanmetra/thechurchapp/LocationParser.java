/*
 * Turns one location XML document into a Location using Android's SAX element listeners. Handlers
 * for the name, coordinates, service times and address lines are registered on a root "location"
 * element, then a single parse fills the shared Location as each element closes. After a
 * successful parse, a directions field and the fields from OtherFieldsParser are appended, so the
 * field order is service times, directions, then the rest. Any parse failure yields null.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

public class LocationParser
{
    private static final String TAG = "LocationParser";
    
    private static final String LOCATION = "location";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String LINE = "line";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SERVICE_TIMES = "servicetimes";
    
    public Location parse(final String locationXML)
    {
        final Location location = new Location();
        
        RootElement rootElement = new RootElement(LOCATION);
        
        // Address lines are read only from line elements inside an address element that sits
        // directly under the root.
        Element addressElement = rootElement.getChild(ADDRESS);
        
        rootElement.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body)
            {
                location.name = ParseUtil.requiredString(TAG, body);
            }
        });
        
        rootElement.getChild(LATITUDE).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body)
            {
                location.setLatitude(ParseUtil.optionalNumber(TAG, body));
            }
        });
        
        rootElement.getChild(LONGITUDE).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body)
            {
                location.setLongitude(ParseUtil.optionalNumber(TAG, body));
            }
        });
        
        rootElement.getChild(SERVICE_TIMES).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body)
            {
                // Goes to the top of the list, ahead of the fields appended after parsing.
                location.addKeyValueToTopOfOtherFields("Service Times", body);
            }
        });

        // Each line passes through addAddressLine, so at most three are kept, in document order.
        addressElement.getChild(LINE).setEndTextElementListener(new EndTextElementListener(){
            public void end(String body)
            {
                location.addAddressLine(ParseUtil.optionalString(TAG, body));
            }
        });
        
        
        try
        {
            Xml.parse(locationXML, rootElement.getContentHandler());
            Log.i(TAG, "Parsed");
        }
        catch (Exception e)
        {
            // Any exception, malformed XML included, makes the method return null, so callers must
            // handle a missing location.
            Log.e(TAG, "Error processing location: " + e.toString());
            return null;
        }
        
        // Runs after parsing because the directions link needs the parsed coordinates.
        location.addDirectionsField();
        location.addOtherFields(OtherFieldsParser.getOtherFields(locationXML));
        
        return location;
    }
    
}
