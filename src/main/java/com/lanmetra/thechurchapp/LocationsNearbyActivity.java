/*
 * Lists the passed locations in sections by distance band and opens a location's detail screen
 * when it is tapped. When the device position is known, each location first gets its band from its
 * distance. The locations are then sorted with Location.compareTo and cut into runs of equal band,
 * and each run becomes a LocationGroup for the adapter. Without a position, bands are left as they
 * are and sorting falls back to band order.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationsNearbyActivity extends StatefulListActivity implements LocationsNearbyAdapter.LocationRowClickHandler
{

    private static final String TAG = "LocationsNearbyActivity";
    private static final int LAYOUT = R.layout.legacy_locations_nearby;

    private LocationList locationList = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        showTitleBar(false);
        showLoading();
        setLocationListFromIntent();
        setupNearbyLocationList();
    }

    /**
     * Passes the tapped location to the detail screen as a serialized extra.
     */
    public void onLocationClick(Location location)
    {
        Intent intent = LocationDetailActivity.getIntentForLocation(this, location);
        startActivity(intent);
    }

    private void setLocationListFromIntent()
    {
        Intent intent = getIntent();
        if (intent.hasExtra("locationList"))
        {
            this.locationList = (LocationList) intent.getSerializableExtra("locationList");
        }
    }

    private void setupNearbyLocationList()
    {
        // Bands are assigned only when the position is known; otherwise each location keeps its
        // current band.
        if (this.locationList != null && LocationUtil.getInstance().getCurrentLocation() != null)
        {
            setLocationGroupTypeOnLocations();   
        }

        List<LocationGroup> groups = getLocationGroups();
        LocationsNearbyAdapter adapter = new LocationsNearbyAdapter(this, groups, this);
        setListAdapter(adapter);

        showContent();
    }

    private List<LocationGroup> getLocationGroups()
    {
        List<LocationGroup> groups = new ArrayList<LocationGroup>();

        // no list is passed when there are no locations
        if (this.locationList == null)
        {
            return groups;
        }

        int listSize = this.locationList.getLocations().size();
        // Sorts a copy in an array, so the order of the passed list is unchanged.
        Location [] sortedLocations = this.locationList.getLocations().toArray(new Location[listSize]);
        Arrays.sort(sortedLocations);

        // An empty placeholder; since empty groups are never added, it is kept only if the leading
        // locations share its Unknown band.
        LocationGroup group = new LocationGroup(LocationGroupType.Unknown);
        for (int i=0; i < sortedLocations.length; i++)
        {
            Location location = sortedLocations[i];
            // Sorting by distance or by band order puts equal bands next to each other, so each
            // band normally yields one group. Example: distances of 3, 12, 15 and 30 miles give
            // three groups holding one, two and one location.
            if (group.getLocationGroupType() != location.getLocationGroupType())
            {
                if (group.getLocations().size() > 0)
                {
                    groups.add(group);
                }
                group = new LocationGroup(location.getLocationGroupType());
            }
            group.addLocation(location);
        }

        if (group.getLocations().size() > 0)
        {
            groups.add(group);
        }

        return groups;
    }

    private void setLocationGroupTypeOnLocations()
    {
        List<Location> locations = this.locationList.getLocations();
        for (int i=0; i < locations.size(); i++)
        {
            setLocationGroupTypeOnLocation(locations.get(i));
        }
    }

    /**
     * Requires a known current position; setupNearbyLocationList checks this before calling.
     */
    private void setLocationGroupTypeOnLocation(Location location)
    {
        double latitude = LocationUtil.getInstance().getCurrentLocation().getLatitudeE6() / 1E6;
        double longitude = LocationUtil.getInstance().getCurrentLocation().getLongitudeE6() / 1E6;
        double distanceAway = location.distanceFrom(latitude, longitude);
        LocationGroupType groupType = location.getLocationGroupTypeForDistance(distanceAway);
        location.setLocationGroupType(groupType);
        Log.d(TAG, String.format("%s is %f miles away. %s", location.name, distanceAway, groupType.toString()));
    }

}
