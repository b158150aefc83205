/*
 * Wraps a Google MapView for TCAMapView: it asks for the map asynchronously, and onMapReady
 * applies the options and draws one marker per location pin. Markers are kept in a list at the
 * same indices as the pins, so a tapped marker maps back to a pin index, which is selected and
 * reported to the selection listener; a tap on the map deselects and reports -1. Pins, center and
 * zoom given before the map is ready are kept and applied in onMapReady, while panBy and
 * zoomToBounds do nothing until then.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmetra.thechurchapp.handlers.location.Location;
import com.lanmetra.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google map behind a TCAMapView: shows the location pins, reports pin selection and follows the camera requests
 * of the view. Requests made before the map is ready are applied once it is.
 */
public class GoogleMapProvider extends MapView implements TCAMapView.MapProvider, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    /**
     * The drawable state that gives a pin its selected look; unselected pins get the wildcard
     * state.
     */
    private static final int[] SELECTED_STATE = {android.R.attr.state_focused};

    private final MapViewOptions options;
    private GoogleMap map = null;
    private List<Location> pins = null;
    private final List<Marker> markers = new ArrayList<>();
    private int selectedIndex = -1;
    private TCAMapView.SelectionListener selectionListener = null;

    GoogleMapProvider(Context context, MapViewOptions options) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Null options fall back to defaults. The options object is kept and changed by
        // setCenterZoom, so getRetainedMapViewOptions hands back the last requested center and
        // zoom.
        this.options = options != null ? options : new MapViewOptions();
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(options.satellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(options.zoomControlsEnabled);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(options.centerLatitude, options.centerLongitude), options.zoom));
        addMarkers();
    }

    private void addMarkers() {
        if (map == null) {
            return;
        }

        // Rebuilds every marker from scratch, which keeps markers index-aligned with pins.
        // selectedIndex is kept across calls, so the pin at that index is drawn selected, also in
        // a new pin list.
        map.clear();
        markers.clear();
        if (pins != null) {
            for (int i = 0; i < pins.size(); i++) {
                Location location = pins.get(i);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .title(location.title)
                        .snippet(location.getAddressLine(1));
                BitmapDescriptor icon = getPinIcon(location, i == selectedIndex);
                if (icon != null) {
                    markerOptions.icon(icon);
                }
                markers.add(map.addMarker(markerOptions));
            }
        }
    }

    private BitmapDescriptor getPinIcon(Location location, boolean selected) {
        // A location's own pin drawable wins over the default from the options; with neither, null
        // makes the map use its default marker.
        Drawable pin = location.getMapPin() != null ? location.getMapPin() : options.pinDrawable;
        if (pin == null) {
            return null;
        }

        // Setting the state before getCurrent picks the drawable for that state when the pin is a
        // state list.
        pin.setState(selected ? SELECTED_STATE : StateSet.WILD_CARD);
        return BitmapDescriptorFactory.fromBitmap(ImageUtil.BitmapTasks.drawableToBitmap(pin.getCurrent(), -1, -1, false));
    }

    private void notifySelection(int index) {
        TCAMapView.SelectionListener listener = selectionListener;
        if (null != listener) listener.onSelectionChanged(index);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker that is not in the list gives -1, which deselects.
        int index = markers.indexOf(marker);
        selectPin(index);
        notifySelection(index);
        // Returning false lets the map also do its default marker handling: it moves the camera to
        // the marker and opens its info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        selectPin(-1);
        notifySelection(-1);
    }

    @Override
    public void selectPin(int pin) {
        // Restores the previous pin's plain icon and hides its info window before the new one is
        // highlighted. Indices outside the markers, such as -1, only change selectedIndex. Only
        // taps notify the listener; this method does not.
        int previousIndex = selectedIndex;
        // Before the map is ready markers is empty, so the index is only stored, and addMarkers
        // applies it later.
        selectedIndex = pin;
        if (previousIndex >= 0 && previousIndex < markers.size()) {
            Marker previous = markers.get(previousIndex);
            previous.hideInfoWindow();
            BitmapDescriptor icon = getPinIcon(pins.get(previousIndex), false);
            if (icon != null) previous.setIcon(icon);
        }
        if (pin >= 0 && pin < markers.size()) {
            Marker selected = markers.get(pin);
            BitmapDescriptor icon = getPinIcon(pins.get(pin), true);
            if (icon != null) selected.setIcon(icon);
            selected.showInfoWindow();
        }
    }

    @Override
    public void panBy(int overageX, int overageY) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.scrollBy(overageX, overageY));
        }
    }

    @Override
    public void zoomToBounds(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        if (map != null) {
            LatLngBounds bounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
            // Fits the bounds into this view's current pixel size, with no padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getWidth(), getHeight(), 0));
        }
    }

    @Override
    public void setCenterZoom(double lat, double lon, float zoom) {
        options.centerLatitude = lat;
        options.centerLongitude = lon;
        options.zoom = zoom;
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        }
    }

    @Override
    public Point getPinPoint(int pin) {
        // Gives the pin's position in pixels on the map view, or null when the map is not ready or
        // the index is out of range.
        if (map == null || pins == null || pin < 0 || pin >= pins.size()) {
            return null;
        }
        Location location = pins.get(pin);
        return map.getProjection().toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public boolean isReady() {
        return map != null;
    }

    @Override
    public MapViewOptions getRetainedMapViewOptions() {
        return options;
    }

    @Override
    public void setLocationPins(List<Location> pins) {
        this.pins = pins;
        addMarkers();
    }

    @Override
    public void setOnSelectionChangedListener(TCAMapView.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
