package com.lanmetra.thechurchapp.handlers.location;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A place with a title, optional coordinates, up to three address lines and extra field items.
 * Sorting orders by distance from the device when known, otherwise by title.
 */
public class Location implements Comparable<Location>, Parcelable {

    private static final String TAG = "Location";

    @Expose
    public String title;

    @Expose
    private double latitude;

    @Expose
    private double longitude;

    @Expose
    private ArrayList<String> address;

    @Expose
    private ArrayList<FieldItem> items;

    // not persisted
    private Drawable mapPin = null;

    public Location() {
        address = new ArrayList<String>();
        items = new ArrayList<FieldItem>();
    }

    public void addAddressLine(String line) {
        address.add(line);
    }

    public void addFieldItems(List<FieldItem> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int compareTo(Location other) {
        // A negative distance means unknown. Only this location's distance decides between title
        // order and distance order.
        float thisLocationDistance = LocationUtil.distanceFromLocation(this);

        // If my distance is unknown/irrelevant, use string compare with title.
        if (thisLocationDistance < 0) {
            if (title != null && other.title != null) {
                return title.compareTo(other.title);
            } else {
                return 0;
            }
        } else {
            float otherLocationDistance = LocationUtil.distanceFromLocation(other);
            // The float difference is truncated to int, so distances closer than 1 apart compare
            // equal. For example, 10.4 and 10.9 give 0.
            return (int)(thisLocationDistance - otherLocationDistance);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddressLine(int lineNum)  {
        // lineNum is 1-based. A line past the end, or a null line, gives "".
        String line = (lineNum - 1) < address.size() ? address.get(lineNum - 1) : null;
        return line == null ? "" : line;
    }

    public String getCompleteAddress() {
        // Missing lines still leave their separators inside the string, since trim only cuts the
        // ends. For example, ["1 Main St", "", "Springfield"] gives "1 Main St  Springfield".
        return getFormattedAddress("%s %s %s");
    }

    public String getDisplayAddress() {
        String displayAddress = getFormattedAddress("%s%n%s%n%s");
        // Returns null instead of "" when there is no address.
        return !StringUtils.isNotEmpty(displayAddress) ? null : displayAddress;
    }

    /**
     * Title and address are joined by a line break, either one stands alone, and the result is
     * null when both are empty.
     */
    public String getFormattedDescription() {
        String description = getDisplayAddress();

        boolean titleIsSet = StringUtils.isNotEmpty(title);
        boolean isLocationSet = StringUtils.isNotEmpty(description);

        if (titleIsSet && isLocationSet) {
            description = String.format("%s%n%s", title, description);
        } else if (titleIsSet) {
            description = title;
        } else if (!isLocationSet) {
            description = null;
        }

        return description;
    }

    public Uri getGoogleMapsUri() {
        String uri = null;

        // With a known device location the link asks for directions from it (saddr). Otherwise it
        // only searches for the address at zoom 16.
        android.location.Location curLoc = LocationUtil.getInstance().getLastLocation(null);
        if (curLoc != null) {
            if (hasPosition()) {
                // Locale.US keeps "." as the decimal separator, so the coordinates stay readable
                // in the URL on devices with other locales.
                uri = String.format(Locale.US, "%s?saddr=%f,%f&daddr=%s&sll=%f,%f",
                // List of format placeholders:
                //  Base URL,   Current Lat,      Current Lng,      Dest Address,               Dest Lat, Dest Lng
                        "http://maps.google.com/maps", curLoc.getLatitude(), curLoc.getLongitude(), URLEncoder.encode(getCompleteAddress()), latitude, longitude);
            } else {
                uri = String.format(Locale.US, "%s?saddr=%f,%f&daddr=%s",
                // List of format placeholders:
                //  Base URL,   Current Lat,      Current Lng,      Dest Address
                        "http://maps.google.com/maps", curLoc.getLatitude(), curLoc.getLongitude(), URLEncoder.encode(getCompleteAddress()));
            }
        } else {
            if (hasPosition()) {
                uri = String.format(Locale.US, "%s?q=%s&ll=%f,%f&z=16",
                // List of format placeholders:
                //  Base URL,       Dest Address,              Dest Lat, Dest Lng
                        "http://maps.google.com/maps", URLEncoder.encode(getCompleteAddress()), latitude, longitude);
            } else {
                uri = String.format("%s?q=%s&z=16",
                // List of format placeholders:
                //  Base URL,       Dest Address
                        "http://maps.google.com/maps", URLEncoder.encode(getCompleteAddress()));
            }
        }

        Log.d(TAG, "Google Maps Uri: " + uri);

        if (uri != null) {
            return Uri.parse(uri);
        }

        return null;
    }

    public List<FieldItem> getItems() {
        return items;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Drawable getMapPin() {
        return mapPin;
    }

    public boolean hasAddress() {
        return !address.isEmpty();
    }

    public boolean hasPosition() {
        // A coordinate of exactly 0 counts as unset.
        return latitude != 0 && longitude != 0;
    }

    public boolean isValid() {
        return hasPosition() || hasAddress();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMapPin(Drawable mapPin) {
        this.mapPin = mapPin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reading order in Location(Parcel). The map pin is not
        // written and comes back null.
        dest.writeString(title);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeStringList(address);
        dest.writeTypedList(items);
    }

    // Parcelable
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    // Parcelable constructor
    private Location(Parcel in) {
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.createStringArrayList();
        items = new ArrayList<FieldItem>();
        in.readTypedList(items, FieldItem.CREATOR);
    }

    /**
     * Formats this Location's address according to the layout.  Null values can be omitted by removing references in the format string.
     * Remember to adjust the call to String.format() to pass the proper number of parameters.  Leading and trailing whitespaces are trimmed.
     *
     * Without adjusting the format string, this will work fine with Locations with only 1 or 2 lines of address.
     *
     * PARAMETERS:
     * String layout - the String to pass into String.format, similar to "%s %s %s". Each "%s" represents a token of the address; address lines are ordered according to index.
     *
     * RETURNS:
     * String - formatted address
     */
    private String getFormattedAddress(String layout) {
        // Exactly three lines are always passed, so any line after the third is dropped.
        return String.format(layout, getAddressLine(1), getAddressLine(2), getAddressLine(3)).trim();
    }
}
