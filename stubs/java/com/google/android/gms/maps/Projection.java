// Stand-in for Google Maps for Android (play-services-maps is not served), a renderer: the map keeps its
// camera and markers and draws no map; its projection is plain arithmetic.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /** The point of LOCATION on the map view, the camera's target being the view's centre. */
    public Point toScreenLocation(LatLng location) {
        double perDegree = pixelsPerDegree(map.zoom);
        int x = (int) Math.round(map.view.getWidth() / 2.0 + (location.longitude - map.target.longitude) * perDegree);
        int y = (int) Math.round(map.view.getHeight() / 2.0 - (location.latitude - map.target.latitude) * perDegree);
        return new Point(x, y);
    }
}
