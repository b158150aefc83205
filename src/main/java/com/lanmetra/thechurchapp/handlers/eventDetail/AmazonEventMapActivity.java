/*
 * Creates an EventDetailMapController for the Amazon map provider once, the first time the map is
 * initialized, using the activity's image loader and its navigation handler cast to
 * EventDetailHandler.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail;

import com.lanmetra.thechurchapp.handlers.common.HandlerMapActivity;
import com.lanmetra.util.glide.GlideProvider;

public class AmazonEventMapActivity extends HandlerMapActivity {
  @Override
  protected void initMap() {
    if (mapView == null) {
      mapView = new EventDetailMapController(GlideProvider.withActivity(this), ((EventDetailHandler) navigationHandler),
          this);
    }
  }
}
