// Stand-in for Google Maps v1 MapActivity (the Google APIs add-on is not served): the activity that hosts a MapView; nothing more is needed without a map
// service.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
