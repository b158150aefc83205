/*
 * Base for controllers that own a TCAMapView for a host fragment: subclasses supply onStart and
 * createView, and the host forwards its lifecycle through the methods ending in 2, each of which
 * does nothing while no map view exists. createMapView builds the view only once; later calls just
 * detach it from its old parent so it can be reused. onDestroyView saves the provider's retained
 * options and drops the view, so the next createMapView builds a fresh view from those options
 * when they are non-null.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.api.LifecycleCallback;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.glide.AppRequestManager;

/**
 * Base implementaiton of an analog to Android's Fragment for controllers that control a map view.
 */
public abstract class BaseMapController  implements LifecycleCallback {
    protected AppRequestManager imageLoader;
    /**
     * Set by onDestroyView; when non-null it replaces the options passed to createMapView.
     */
    protected MapViewOptions retainedOptions = null;
    protected Context context;
    /**
     * Null before createMapView and again after onDestroyView.
     */
    protected TCAMapView mapView;
    protected View rootView = null;

    public BaseMapController(Context context){
        this.context = context;
    }

    @Override
    public abstract void onStart();

    @Override
    public void onFinish() {

    }

    ///////////////////////////////////////////////
    // Implemented in subclass to create the various map providers.
    abstract public View createView();

    //Map initialization.
    public void initializeMapView(){
        // Fallback center at latitude 40.5, longitude -95.5, with MapViewOptions' default zoom of
        // 2.0.
        MapViewOptions options = new MapViewOptions();
        options.centerLatitude = 40.50000;
        options.centerLongitude = -95.5000;
        Log.d("TCAMapController", "initializeMapView with default params");
        createMapView(options);
    }
    public void createMapView(MapViewOptions options){
        if (null != retainedOptions) options = retainedOptions;
        // An existing view is kept, with the options ignored, and only removed from its parent so
        // the caller can attach it elsewhere without it having two parents.
        if (null == mapView) {
            mapView = new TCAMapView(context, options);
            mapView.setId(R.id.map);
        } else {
            ViewGroup vp = (ViewGroup)mapView.getParent();
            if (null != vp) {
                vp.removeView(mapView);
            }
        }

    }

    //Methods that we call from our host Fragment.
    public void onCreate2(Bundle savedInstanceState){
        if (null != mapView){
            mapView.restoreMapState(savedInstanceState);
        }
    }
    public void onDestroy2(){
        if (null != mapView){
            mapView.destroyMap();
        }
    }
    public void onDestroyView(){
        if (null != mapView){
            // Captured before the reference is dropped; a provider that returns null also clears
            // any options retained earlier.
            retainedOptions = mapView.getRetainedMapViewOptions();
        }
        mapView = null;
    }
    public void onLowMemory2(){
        if (null != mapView){
            mapView.lowMemoryMap();
        }
    }
    public void onPause2(){
        if (null != mapView){
            mapView.pauseMap();
        }
    }
    public void onResume2(){
        if (null != mapView){
            mapView.resumeMap();
        }
    }
    public void onSaveInstanceState2(Bundle outState){
        if (null != mapView){
            mapView.saveMapState(outState);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setImageLoader(AppRequestManager imageLoader){
        this.imageLoader = imageLoader;
    }
}
