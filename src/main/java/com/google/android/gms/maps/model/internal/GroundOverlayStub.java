/*
 * Receiving-side base for ground overlays, plus asInterface: a null binder gives null, a
 * same-process GroundOverlayDelegate found under the overlay descriptor is returned directly, and
 * any other binder is wrapped in a GroundOverlayProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GroundOverlayStub extends RemoteStub implements GroundOverlayDelegate {

  public static GroundOverlayDelegate asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iface = obj.queryLocalInterface(
        "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
    if (iface instanceof GroundOverlayDelegate) {
      return (GroundOverlayDelegate) iface;
    }
    return new GroundOverlayProxy(obj);
  }

  protected GroundOverlayStub() {
    super(null);
  }
}
