// Stand-in for Amazon Maps MapActivity (Amazon's maps SDK is not served): the activity that hosts a MapView; nothing more is needed without a map
// service.
package com.amazon.geo.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
