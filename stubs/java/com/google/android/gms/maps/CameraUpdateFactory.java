// Stand-in for Google Maps for Android (play-services-maps is not served), a renderer: the map keeps its
// camera and markers and draws no map; its projection is plain arithmetic.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> map.setCamera(target, zoom));
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> {
            double perDegree = Projection.pixelsPerDegree(map.zoom);
            map.setCamera(new LatLng(map.target.latitude - yPixel / perDegree, map.target.longitude + xPixel / perDegree), map.zoom);
        });
    }

    /** Centres the bounds and picks the largest whole zoom at which they fit WIDTH x HEIGHT less PADDING. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double spanX = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double spanY = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            float zoom = 0;
            while (zoom < 21 && Projection.pixelsPerDegree(zoom + 1) * spanX <= width - 2 * padding
                    && Projection.pixelsPerDegree(zoom + 1) * spanY <= height - 2 * padding) {
                zoom++;
            }
            map.setCamera(center, zoom);
        });
    }
}
