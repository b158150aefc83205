// Stand-in for Google Maps for Android (play-services-maps is not served), a renderer: the map keeps its
// camera and markers and draws no map; its projection is plain arithmetic.
package com.google.android.gms.maps;

/** A change of the camera, applied to a map's centre and zoom. */
public final class CameraUpdate {
    interface Change {
        void apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
