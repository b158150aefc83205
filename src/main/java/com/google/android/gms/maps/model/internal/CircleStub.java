/*
 * Receiving-side base for circles, plus asInterface: a null binder gives null, a same-process
 * CircleDelegate found under the circle descriptor is returned as is, and any other binder is
 * wrapped in a CircleProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class CircleStub extends RemoteStub implements CircleDelegate {

  public static CircleDelegate asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iface = obj.queryLocalInterface(
        "com.google.android.gms.maps.model.internal.ICircleDelegate");
    if (iface instanceof CircleDelegate) {
      return (CircleDelegate) iface;
    }
    return new CircleProxy(obj);
  }

  protected CircleStub() {
    super(null);
  }
}
