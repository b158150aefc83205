// Stand-in for Google Maps v1 Projection (the Google APIs add-on is not served): converts between points on the map and pixels of the MapView (see MapView for
// the plain arithmetic used).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
