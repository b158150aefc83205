/*
 * Holds one place: a name, up to three address lines, a latitude/longitude pair, a distance band
 * and a list of extra label/value fields, and is Serializable so it can travel in Intent extras. A
 * parser fills it through addAddressLine, the coordinate setters and the other-fields methods, and
 * screens then read formatted addresses, distances and a maps link from it. Distances and the maps
 * link read the device position from the shared LocationUtil singleton, so their results depend on
 * whether that position is known at call time. compareTo uses the same position to sort by
 * distance, and falls back to band order when it is absent.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

import android.net.Uri;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.lanmetra.util.LocationUtil;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Location implements Comparable<Location>, Serializable
{
    private static final String TAG = "Location";
    
    /**
     * Filled in order by addAddressLine; any of the three may stay null.
     */
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    
    public String name;
    private double latitude;
    private double longitude;
    /**
     * Starts as Unknown and is set from a distance by callers such as the nearby list; compareTo
     * reads it when no current position exists.
     */
    private LocationGroupType group;
    /**
     * Extra label/value rows, shown on the detail screen in list order.
     */
    private ArrayList<Field> otherFields;
    
    public Location()
    {
        this.group = LocationGroupType.Unknown;
        this.otherFields = new ArrayList<Field>();
    }
        
    /**
     * Copies the name, address lines and coordinates; the copy keeps the constructor's Unknown
     * band and a new empty field list.
     */
    public Location copy()
    {
        Location copy = new Location();
        
        copy.name = this.name;
        copy.addressLine1 = this.addressLine1;
        copy.addressLine2 = this.addressLine2;
        copy.addressLine3 = this.addressLine3;
        copy.latitude = this.latitude;
        copy.longitude = this.longitude;
        
        return copy;
    }
    
    public void reuse()
    {
        name = null;
        addressLine1 = null;
        addressLine2 = null;
        addressLine3 = null;
        latitude = 0;
        longitude = 0;
    }
    
    public LocationGroupType getLocationGroupType()
    {
        return this.group;
    }
    
    public void setLocationGroupType(LocationGroupType group)
    {
        this.group = group;
    }

    /**
     * Inserting at index 0 puts the newest call first, so a row added this way comes before rows
     * appended later by addDirectionsField or addOtherFields.
     */
    public void addKeyValueToTopOfOtherFields(String key, String value)
    {
        Field field = new Field();
        field.name = key;
        field.value = value;
        this.otherFields.add(0, field);
    }
    
    /**
     * Creates an empty list when the field is null, so callers can iterate the result without a
     * null check.
     */
    public List<Field> getOtherFields()
    {
        if (otherFields == null)
        {
            otherFields = new ArrayList<Field>();
        }
        return otherFields;
    }
    
    /**
     * Does nothing without coordinates; the link is built once here, so it reflects whether the
     * device position was known at this moment.
     */
    public void addDirectionsField()
    {
        if (hasPosition())
        {
            DirectionsField directions = new DirectionsField();
            directions.setUri(getGoogleMapsUri().toString());
            this.otherFields.add(directions);
        }
    }
    
    public void addOtherFields(List<Field> otherFields)
    {
        this.otherFields.addAll(otherFields);
    }
    
    /**
     * Fills the first empty slot among the three lines; null input is ignored, and a fourth
     * non-null line is logged and dropped. Example: calls with "A", null, "B" leave line1 "A",
     * line2 "B" and line3 null.
     */
    public void addAddressLine(String addressLine)
    {
        if (addressLine != null)
        {
            if (this.addressLine1 == null)
            {
                this.addressLine1 = addressLine;
            }
            else if (this.addressLine2 == null)
            {
                this.addressLine2 = addressLine;
            }
            else if (this.addressLine3 == null)
            {
                this.addressLine3 = addressLine;
            }
            else
            {
                Log.e(TAG, "Attempt to add more than three address lines");
            }
        }
    }
    
    public boolean hasAddress()
    {
        return this.addressLine1 != null || this.addressLine2 != null || this.addressLine3 != null;
    }
    
    /**
     * A coordinate of exactly zero on either axis counts as no position, so the default values of
     * 0 report a missing position.
     */
    public boolean hasPosition()
    {
        return this.latitude != 0 && this.longitude != 0;
    }
    
    public double getLatitude()
    {
        return this.latitude;
    }
    
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    
    public double getLongitude()
    {
        return this.longitude;
    }
    
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    
    public GeoPoint getGeoPoint()
    {
        return getGeoPoint(this.latitude, this.longitude);
    }
    
    public Uri getGoogleMapsUri()
    {
        Uri mapUri = null;
        
        // With a known device position, builds a directions link from there to this place;
        // otherwise falls back to a geo: URI centred on this place at zoom level 16.
        if (LocationUtil.getInstance().getCurrentLocation() != null)
        {
            // The position is stored as integer microdegrees, so dividing by 1E6 gives degrees;
            // for example 40500000 becomes 40.5.
            double fromLat = LocationUtil.getInstance().getCurrentLocation().getLatitudeE6() / 1E6;
            double fromLong = LocationUtil.getInstance().getCurrentLocation().getLongitudeE6() / 1E6;
            
            // Locale.US keeps the decimal separator a period in the %f values whatever the device
            // locale is; the encoded full address goes before the @ and the destination
            // coordinates after it.
            String url = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%s@%f,%f",
                                        fromLat,
                                        fromLong,
                                        URLEncoder.encode(this.getCompleteAddress()),
                                        this.latitude,
                                        this.longitude);

            Log.d(TAG, "Google Maps Uri: " + url);
            mapUri = Uri.parse(url);
        }
        else
        {
            String url = "geo:" + this.latitude + "," + this.longitude + "?z=16";
            Log.d(TAG, "Google Maps Uri: " + url);
            mapUri = Uri.parse(url);
        }
        
        return mapUri;
    }

    public String getDisplayAddress()
    {
        return getFormattedAddress("\n", " ");
    }
    
    public String getCompleteAddress()
    {
        return getFormattedAddress(" ", " ");
    }
    
    /**
     * Joins the three lines with the given separators, treats null lines and null separators as
     * empty, then trims both ends. Example with display separators and lines "1 Main St", null,
     * "Town": "1 Main St" + "\n" + "" + " " + "Town" gives "1 Main St\n Town"; with only line3
     * "Town", the result "\n Town" trims to "Town".
     */
    private String getFormattedAddress(String line1Separator, String line2Separator)
    {
        String address = String.format( "%s%s%s%s%s",
                                        addressLine1 != null ? addressLine1 : "",
                                        line1Separator == null ? "" : line1Separator,
                                        addressLine2 != null ? addressLine2 : "",
                                        line2Separator == null ? "" : line2Separator,
                                        addressLine3 != null ? addressLine3 : "");
        return address.trim();
    }
    
    public String getAddressLine1()
    {
        return this.addressLine1;
    }
    
    public String getAddressLine2()
    {
        return this.addressLine2;
    }
    
    public String getAddressLine3()
    {
        return this.addressLine3;
    }
        
    // orders by distance from the current location when it is known,
    // otherwise by group
    public int compareTo(Location another)
    {
        int val = 0;
        
        if (LocationUtil.getInstance().getCurrentLocation() != null)
        {
            double lat = LocationUtil.getInstance().getCurrentLocation().getLatitudeE6() / 1E6;
            double lng = LocationUtil.getInstance().getCurrentLocation().getLongitudeE6() / 1E6;

            double thisDistance = this.distanceFrom(lat, lng);
            double otherDistance = another.distanceFrom(lat, lng);
            // Double.compare returns a negative value when this place is nearer than the other.
            val = Double.compare(thisDistance, otherDistance);
        }
        else
        {
            // Subtracting ordinals follows the enum declaration order, so Within10Miles sorts
            // first and Unknown last.
            val = this.group.ordinal() - another.getLocationGroupType().ordinal();
        }
        
        return val;
    }
    
    /**
     * 0 to 10 inclusive maps to Within10Miles, above 10 up to 20 maps to Within20Miles, and above
     * 20 maps to MoreThan20Miles. Negative input, such as the -1 from distanceFromCurrentLocation,
     * and NaN both leave Unknown. Example: 10.0 gives Within10Miles and 10.5 gives Within20Miles.
     */
    public LocationGroupType getLocationGroupTypeForDistance(double milesAway)
    {
        LocationGroupType group = LocationGroupType.Unknown;
        
        if (milesAway >= 0 && milesAway <= 10)
        {
            group = LocationGroupType.Within10Miles;
        }
        else if (milesAway > 10 && milesAway <= 20)
        {
            group = LocationGroupType.Within20Miles;
        }
        else if (milesAway > 20)
        {
            group = LocationGroupType.MoreThan20Miles;
        }
        
        return group;
    }
    
    public double distanceFromCurrentLocation()
    {
        // Returns -1 when no current position is known.
        double distanceAway = -1;
        
        if (LocationUtil.getInstance().getCurrentLocation() != null)
        {
            double latitude = LocationUtil.getInstance().getCurrentLocation().getLatitudeE6() / 1E6;
            double longitude = LocationUtil.getInstance().getCurrentLocation().getLongitudeE6() / 1E6;
            distanceAway = distanceFrom(latitude, longitude);
        }
        
        return distanceAway;
    }
    
    public double distanceFrom(Location location)
    {
        return distanceFrom(location.getLatitude(), location.getLongitude());
    }
    
    public double distanceFrom(double lat, double lng)
    {
        return LocationUtil.getMilesBetween(this.latitude, this.longitude, lat, lng);
    }
                
    //************************************************
    // PRIVATE
    //************************************************
    private GeoPoint getGeoPoint(double latitude, double longitude)
    {
        // Converts degrees to integer microdegrees by truncation; for example 12.5 becomes
        // 12500000.
        return new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
    }
    
}
