/*
 * Client-side proxy for the descriptor factory. Each method packs its single argument, if any,
 * into a new parcel and sends it under a fixed transaction code: fromResource 1, fromAsset 2,
 * fromFile 3, defaultMarker 4, defaultMarkerWithHue 5, fromBitmap 6, fromPath 7. It then reads one
 * strong binder from the reply and wraps it as an IObjectWrapper. The class keeps no fields of its
 * own, so every call is a separate remote round trip whose code must match the receiving side.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptorFactoryProxy extends RemoteProxy implements BitmapDescriptorFactoryDelegate {
  /**
   * Package-private, so instances come from BitmapDescriptorFactoryStub.asInterface when the
   * binder is not a local delegate; the descriptor passed up is the same string that asInterface
   * queries.
   */
  BitmapDescriptorFactoryProxy(IBinder proxy) {
    super(proxy, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }

  @Override
  public final IObjectWrapper defaultMarker() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(4, data);
    // The reply carries only a binder, so this is the only read before the parcel is released.
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    // Recycling happens after the read because a recycled parcel goes back to the pool and may be
    // reused, so reading it afterwards could see other data.
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException {
    Parcel data = newParcel();
    // The hue is written as a raw float with no range check on this side, so any value, NaN
    // included, reaches the remote end unchanged.
    data.writeFloat(hue);
    Parcel reply = transactForResult(5, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper fromBitmap(Bitmap image) throws RemoteException {
    Parcel data = newParcel();
    // The bitmap goes through ParcelUtils.writeParcelable rather than a plain write, and the other
    // parcelable arguments in this package are written the same way.
    ParcelUtils.writeParcelable(data, image);
    Parcel reply = transactForResult(6, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper fromResource(int resourceId) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(resourceId);
    Parcel reply = transactForResult(1, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper fromAsset(String assetName) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(assetName);
    Parcel reply = transactForResult(2, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper fromFile(String filename) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(filename);
    Parcel reply = transactForResult(3, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper fromPath(String path) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(path);
    Parcel reply = transactForResult(7, data);
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }
}
