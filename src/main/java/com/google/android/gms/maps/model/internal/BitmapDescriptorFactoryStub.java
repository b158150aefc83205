/*
 * Receiving-side base for the descriptor factory, plus asInterface, which turns an IBinder into a
 * BitmapDescriptorFactoryDelegate: a null binder gives null, a same-process delegate found under
 * the descriptor is returned as is, and any other binder is wrapped in a
 * BitmapDescriptorFactoryProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends RemoteStub implements
    BitmapDescriptorFactoryDelegate {

  public static BitmapDescriptorFactoryDelegate asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iface = obj.queryLocalInterface(
        "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if (iface instanceof BitmapDescriptorFactoryDelegate) {
      return (BitmapDescriptorFactoryDelegate) iface;
    }
    return new BitmapDescriptorFactoryProxy(obj);
  }

  protected BitmapDescriptorFactoryStub() {
    super(null);
  }
}
