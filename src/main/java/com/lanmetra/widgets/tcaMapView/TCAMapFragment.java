/*
 * Fragment that forwards its lifecycle to an optional BaseMapController, which subclasses assign
 * in initializeMapController. createMapControllerView initializes the controller, asks it for its
 * view and runs its create step; every forwarding method skips the call while no controller is
 * set.
 */
package com.lanmetra.widgets.tcaMapView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class TCAMapFragment extends HandlerFragment {
    protected BaseMapController mapController;

    public TCAMapFragment(){
        super();
    }

    @SuppressLint("ValidFragment")
    public TCAMapFragment(NavigationHandler parentHandler){
        super(parentHandler);
    }

    /**
     * Sublcasses should call this method when they want to create the map controller's view.
     *
     * @return view handed to us by the MapController.
     */
    protected View createMapControllerView(Bundle savedInstanceState){
        // If the subclass leaves mapController unset, this returns null.
        initializeMapController();
        View v = null;
        if (null != mapController) {
            v = mapController.createView();
            // Passes null rather than savedInstanceState, so the map's restore step never receives
            // saved state from here.
            mapController.onCreate2(null);
        }
        return v;
    }

    /**
     * The base version does nothing, so mapController stays null unless a subclass sets it.
     */
    protected void initializeMapController(){
        //TODO: override in sub-class to initialize the mapController variable.
    }

    //lifecycle methods.
    @Override
    public void onDestroy() {
        // For destroy calls the controller is torn down before the superclass. For low memory,
        // pause, resume and save it runs after the superclass.
        if (null != mapController) mapController.onDestroy2();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (null != mapController) mapController.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != mapController) mapController.onLowMemory2();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mapController) mapController.onPause2();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mapController) mapController.onResume2();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapController) mapController.onSaveInstanceState2(outState);
    }
}
