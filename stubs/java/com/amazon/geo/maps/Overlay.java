// Stand-in for Amazon Maps Overlay (Amazon's maps SDK is not served): something laid over a MapView that may take taps on the map.
package com.amazon.geo.maps;

public abstract class Overlay {
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
