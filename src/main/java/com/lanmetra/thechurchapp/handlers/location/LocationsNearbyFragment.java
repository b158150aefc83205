/*
 * Lists the handler's locations, sorted by distance from the device when known, else by title. It
 * sorts again once a device location arrives. Tapping a row records it as the handler's selection
 * and navigates the handler, which opens the detail view when there is no map provider.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.LocationUtil;

public class LocationsNearbyFragment extends HandlerListFragment {

    @SuppressWarnings("unused")
    private final static String TAG = "LocationsNearbyFragment";

    private LocationListAdapter adapter;

    public LocationsNearbyFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public LocationsNearbyFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.locations_nearby;
    }

    @Override
    public int getRowLayoutResourceId() {
        return  R.layout.location_item;
    }

    @Override
    public void initializeContent() {
        final LocationsHandler locationsHandler = (LocationsHandler)handler;
        // Sorting before binding keeps the first display ordered, using titles if no distance is
        // known yet.
        locationsHandler.sortLocations();

        // Tablets always get a fresh adapter
        if (DeviceUtil.isTablet(getActivity())) {
            // Phones reuse the adapter and only swap its items; tablets build a new one every
            // time.
            adapter = null;
        }

        if (adapter != null) {
            adapter.setItems(locationsHandler.getLocations());
        } else {
            adapter = new LocationListAdapter(getActivity(), this, getRowLayoutResourceId(), locationsHandler.getLocations());
        }
        setRecyclerViewAdapter(adapter);
        // Distances may be unknown until a location fix arrives, so the list is sorted and redrawn
        // then. Errors are ignored and the earlier order stays.
        LocationUtil.getInstance().getLastLocation(new LocationUtil.LocationCallback() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public String getCallbackId() {
                return "handler_locations";
            }

            @Override
            public void onLocation(android.location.Location loc) {
                locationsHandler.sortLocations();
                adapter.notifyDataSetChanged();
            }
        });

        showContent();
    }

    @Override
    public void onClick(View v) {
        if(!canClickItem(v)) return;
        Location location = (Location)v.getTag();

        LocationsHandler locationsHandler = (LocationsHandler)handler;
        // Location doesn't override equals, so indexOf matches by identity; an item not found
        // gives -1, and the handler then has no selection.
        locationsHandler.selectedIndex = locationsHandler.getLocations().indexOf(location);
        locationsHandler.navigate(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so the next initializeContent builds a new adapter.
        adapter = null;
    }
}
