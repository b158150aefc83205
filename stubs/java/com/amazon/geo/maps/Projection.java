// Stand-in for Amazon Maps Projection (Amazon's maps SDK is not served): converts between points on the map and pixels of the MapView (see MapView for
// the plain arithmetic used).
package com.amazon.geo.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
