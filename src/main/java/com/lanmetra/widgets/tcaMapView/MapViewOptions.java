/*
 * Plain mutable settings handed to a map provider; zoom defaults to 2.0, and every other field to
 * zero, false or null.
 */
package com.lanmetra.widgets.tcaMapView;

import android.graphics.drawable.Drawable;

/**
 * Options for configuring a provider-specific MapView.
 */

public class MapViewOptions {
    public float zoom = 2.0f;
    public double centerLatitude;
    public double centerLongitude;
    public boolean zoomControlsEnabled;
    public boolean satellite;
    public Drawable pinDrawable;
}
