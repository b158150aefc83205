/*
 * Map activity used with the Amazon location provider: it shows either one location's detail map
 * or all locations, according to the handler's showLocationDetail flag.
 */
package com.lanmetra.thechurchapp.handlers.location;

import com.lanmetra.thechurchapp.handlers.common.HandlerMapActivity;
import com.lanmetra.util.glide.GlideProvider;

public class AmazonLocationsMapActivity extends HandlerMapActivity {

    protected LocationsHandler locationsHandler = null;

    @Override
    protected void initMap() {
        // The controller is chosen only on the first call; later calls keep it.
        if (mapView == null) {
            locationsHandler = (LocationsHandler)navigationHandler;

            if (locationsHandler.showLocationDetail) {
                mapView = new LocationDetailMapController(locationsHandler.getSelectedItem(), this);
            } else {
                mapView = new LocationsMapController(GlideProvider.withActivity(this), locationsHandler, this);
            }
        }
    }

}
