/*
 * Map fragment for a single location, built from the selected location of its LocationsHandler
 * instead of the whole list.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class LocationDetailFragment extends LocationsMapFragment {

    public LocationDetailFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public LocationDetailFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    protected void initializeMapController() {
        // getSelectedItem returns null while selectedIndex is negative, so the handler needs a
        // selection before this runs.
        if (mapController == null && handler != null) {
            LocationsHandler locationsHandler = (LocationsHandler)handler;
            Location location = locationsHandler.getSelectedItem();
            mapController = new LocationDetailMapController(location, getActivity());
        }
    }
}
