// Stand-in for Google Maps for Android (play-services-maps is not served), a renderer: the map keeps its
// camera and markers and draws no map; its projection is plain arithmetic.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final View view;
    LatLng target = new LatLng(0, 0);
    float zoom = 0;
    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /**
     * Takes target and zoom as given, with no clamping to the map's zoom range, unlike the real
     * map.
     */
    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public void setMapType(int type) {
        mapType = type;
    }


    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        update.change.apply(this);
    }

    /**
     * Applies the change at once, like moveCamera, where the real map moves the camera gradually
     * over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        update.change.apply(this);
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Projection getProjection() {
        return new Projection(this);
    }
}
