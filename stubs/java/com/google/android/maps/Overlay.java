// Stand-in for Google Maps v1 Overlay (the Google APIs add-on is not served): something laid over a MapView that may take taps on the map.
package com.google.android.maps;

public abstract class Overlay {
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
