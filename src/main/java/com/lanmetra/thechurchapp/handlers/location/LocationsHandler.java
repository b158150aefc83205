/*
 * Navigation handler that holds a parsed list of Location objects and a selected index, and picks
 * the screen that shows them. With showLocationDetail set it hands out the single-location detail
 * fragment. Otherwise it hands out a map fragment for the Google provider or a nearby list for any
 * other provider. Fragments are cached until resetFragment. Parcel data is written as the
 * superclass data, selectedIndex, the detail flag as a byte, then the locations, and read back in
 * the same order.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.FragmentCompatNavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;

public class LocationsHandler extends FragmentCompatNavigationHandler {
    
    public final static String TAG = "LocationsHandler";

    @Expose
    private ArrayList<Location> locations;

    /**
     * -1 means no selection, and getSelectedItem then returns null.
     */
    @Expose
    public int selectedIndex = -1;

    /**
     * Not exposed to JSON; it is set only by navigation and parcel restore.
     */
    public boolean showLocationDetail;

    private HandlerFragment fragment;
    private LocationDetailFragment detailFragment;


    public LocationsHandler() {
        super();
        this.showLocationDetail = false;
        this.type = HandlerType.Locations;
        this.locations = new ArrayList<Location>();
        this.selectedIndex = -1;
    }

    public void addLocation(Location location) {
        this.locations.add(location);
    }

    @Override
    public void clearData() {
        super.clearData();
        this.locations = new ArrayList<>();
    }
    
    @Override
    public HandlerFragment getFragment() {
        if(showLocationDetail) {
            if(detailFragment == null)
                detailFragment = new LocationDetailFragment(this);
            return detailFragment;
        }
        else {
            // The provider is checked only when the fragment is first created; a later provider
            // change takes effect after resetFragment.
            if(fragment == null)
                fragment =  LocationUtil.getCurrentProvider() == LocationUtil.LocationProvider.GOOGLE ?
                        new LocationsMapFragment(this) : new LocationsNearbyFragment(this);
            return fragment;

        }
    }

    public ArrayList<Location> getLocations() {
        return this.locations;
    }

    @Override
    public FeedParser getParser() {
        return new LocationsParser();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public Location getSelectedItem() {
        Location selectedLocation = null;

        // Callers must keep selectedIndex below the list size; a larger value makes locations.get
        // throw.
        if (selectedIndex >= 0) {
            selectedLocation = locations.get(selectedIndex);
        }

        return selectedLocation;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        switch (LocationUtil.getCurrentProvider()) {
            // Default falls through to GOOGLE, so NONE and any other provider use the superclass
            // activity; only AMAZON gets its own.
            default:
            case GOOGLE:
                return super.getTargetActivityClass();
            case AMAZON:
                return AmazonLocationsMapActivity.class;
        }
    }

    @Override
    public void navigate(Context context, int requestCode, int customAction) {
        // Without a map provider, a selection goes straight to the detail view. The flag is forced
        // only for this call and the saved value is restored afterwards.
        boolean tempShowLocationDetail = showLocationDetail;

        if (hasData() && LocationUtil.getCurrentProvider() == LocationUtil.LocationProvider.NONE && selectedIndex >= 0) {
            showLocationDetail = true;
        }

        super.navigate(context, requestCode, customAction);
        showLocationDetail = tempShowLocationDetail;
    }

    public void navigateToLocationDetail(int index, Context context) {
        // Out-of-range indexes are ignored. The flag is set only while navigate runs and then
        // reset to false, not to its earlier value.
        if (index >= 0 && index < locations.size()) {
            showLocationDetail = true;
            selectedIndex = index;
            navigate(context);
            showLocationDetail = false;
        }

    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        selectedIndex = in.readInt();
        showLocationDetail = in.readByte() > 0;

        // readTypedList fills the existing list, appending to any locations already in it.
        in.readTypedList(locations, Location.CREATOR);
    }

    @Override
    public void resetFragment() {
        // Dropping both fragments makes the next getFragment rebuild them and check the provider
        // again.
        this.fragment = null;

        this.detailFragment = null;
    }

    public void sortLocations() {
        // Uses Location.compareTo: by distance from the device when it is known, otherwise by
        // title.
        Collections.sort(locations);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectedIndex);
        dest.writeByte((byte)(showLocationDetail ? 1 : 0));

        dest.writeTypedList(locations);
    }

}
