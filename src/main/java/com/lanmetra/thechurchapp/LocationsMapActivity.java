/*
 * Shows every location in the passed LocationList as a pin on a map, then centres and zooms the
 * map to fit them. onCreate runs in a fixed order: read the list from the intent, find the
 * bounding box of all coordinates, take its midpoint, add the pin overlay, then zoom and pan. Each
 * step reads fields set by the earlier ones. Without a list, no pins are drawn and no zoom is
 * applied.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lanmetra.thechurchapp.ligonier.R;

import java.util.List;

public class LocationsMapActivity extends MapActivity
{
    private static final String TAG = "LocationsMapActivity";
    
    private static final int LAYOUT = R.layout.legacy_locations_map;
    private static final int PIN = R.drawable.pin;
    
    private LocationList locationList = null;
    
    private double centerLatitude = 0;
    private double centerLongitude = 0;
    /**
     * Minimums start high and maximums start low, so the first location processed replaces each of
     * them.
     */
    private double minLatitude = 81;
    private double minLongitude = 181;
    private double maxLatitude = -81;
    private double maxLongitude = -181;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        setLocationListFromIntent();
        setMinAndMaxLatLong();
        setCenterLatLong();
        displayPinsOnMap();
        zoomMapToFitMinMaxLatLong();
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }
    
    private void setLocationListFromIntent()
    {
        Intent intent = getIntent();
        if (intent.hasExtra("locationList"))
        {
            this.locationList = (LocationList) intent.getSerializableExtra("locationList");
        }
    }
    
    private void displayPinsOnMap()
    {
        if (this.locationList != null)
        {
            MapView map = (MapView) findViewById(R.id.mapView);
            // Inside a tab this activity has a parent, and the overlay gets the parent as its
            // context; on its own it uses itself.
            Context context = getParent() == null ? this : getParent();
            Drawable pin = this.getResources().getDrawable(PIN);
            MapOverlay itemizedOverlay = new MapOverlay(pin, context);
            itemizedOverlay.addLocations(locationList.getLocations());
            
            List<Overlay> listOfOverlays = map.getOverlays();
            // Clearing first leaves exactly one pin overlay on the map.
            listOfOverlays.clear();
            
            listOfOverlays.add(itemizedOverlay);
            
            map.invalidate();
        }
    }
    
    private void zoomMapToFitMinMaxLatLong()
    {
        if (this.locationList != null)
        {
            MapView map = (MapView) findViewById(R.id.mapView);
            MapController controller = map.getController();
            // Example: locations at (40, -80) and (42, -78) give a 2 by 2 degree span and a centre
            // of (41, -79), so zoomToSpan receives 2000000 by 2000000 microdegrees and the map
            // animates to 41000000, -79000000.
            GeoPoint center = new GeoPoint((int)(centerLatitude * 1E6), (int)(centerLongitude * 1E6));
            // This GeoPoint only holds the span as microdegrees; it is not a place on the map.
            GeoPoint span = new GeoPoint((int)((maxLatitude - minLatitude) * 1E6),
                                         (int)((maxLongitude - minLongitude) * 1E6));
            controller.zoomToSpan(span.getLatitudeE6(), span.getLongitudeE6());
            controller.animateTo(center);
            map.invalidate();
        }
    }
    
    private void setMinAndMaxLatLong()
    {
        if (this.locationList != null)
        {
            List<Location> locations = this.locationList.getLocations();

            for (int i=0; i < locations.size(); i++)
            {
                Location location = locations.get(i);
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                updateMinMaxLatLong(lat, lng);
            }
        }
    }
    
    private void updateMinMaxLatLong(double lat, double lng)
    {
        minLatitude = lat < minLatitude ? lat : minLatitude;
        minLongitude = lng < minLongitude ? lng : minLongitude;
        maxLatitude = lat > maxLatitude ? lat : maxLatitude;
        maxLongitude = lng > maxLongitude ? lng : maxLongitude;
    }
    
    /**
     * Takes the midpoint of the bounding box, so it must run after setMinAndMaxLatLong.
     */
    private void setCenterLatLong()
    {
        double spanLat = maxLatitude - minLatitude;
        double spanLng = maxLongitude - minLongitude;
        centerLatitude = minLatitude + (spanLat * 0.5);
        centerLongitude = minLongitude + (spanLng * 0.5);
    }
    
}
