/*
 * Declares the calls that produce marker image descriptors from a default, a hue, an asset name, a
 * file name, a resource id, a bitmap or a path. Each one returns an IObjectWrapper and may throw
 * RemoteException.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
  IObjectWrapper defaultMarker() throws RemoteException;

  IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException;

  IObjectWrapper fromAsset(String assetName) throws RemoteException;

  IObjectWrapper fromFile(String fileName) throws RemoteException;

  IObjectWrapper fromResource(int id) throws RemoteException;

  IObjectWrapper fromBitmap(Bitmap image) throws RemoteException;

  IObjectWrapper fromPath(String path) throws RemoteException;
}
