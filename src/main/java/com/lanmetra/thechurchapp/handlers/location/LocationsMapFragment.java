/*
 * Map fragment that shows every location of a LocationsHandler through a LocationsMapController
 * whose view fills the whole fragment. The controller survives re-initialization and is given the
 * new activity and image loader each time.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.widgets.tcaMapView.TCAMapFragment;

public class LocationsMapFragment extends TCAMapFragment {
    
    private final static String TAG = "LocationsMapFragment";

    public LocationsMapFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public LocationsMapFragment(NavigationHandler handler) {
        super(handler);
    }
    
    @Override
    public void initializeContent() {
        // The cast assumes the handler is a LocationsHandler.
        setTitle(((LocationsHandler) handler).getTitle());
        mapController.onStart();
        showContent();
    }

    @Override
    protected void initializeMapController() {
        if(handler != null) {
            // The first call creates the controller. Later calls keep it but give it the current
            // activity and a loader tied to this fragment, so it doesn't go on using the ones it
            // was built with.
            if(mapController == null)
                mapController = new LocationsMapController(GlideProvider.withFragment(this), (LocationsHandler)handler, getActivity());
            else {
                mapController.setContext(getActivity());
                mapController.setImageLoader(GlideProvider.withFragment(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createMapControllerView(savedInstanceState);
    }
    
}
