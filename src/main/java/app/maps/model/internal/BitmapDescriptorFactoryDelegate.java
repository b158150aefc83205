package app.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import app.wrapper.ObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
  ObjectWrapper defaultMarker() throws RemoteException;

  ObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException;

  ObjectWrapper fromAsset(String assetName) throws RemoteException;

  ObjectWrapper fromFile(String fileName) throws RemoteException;

  ObjectWrapper fromResource(int id) throws RemoteException;

  ObjectWrapper fromBitmap(Bitmap image) throws RemoteException;

  ObjectWrapper fromPath(String path) throws RemoteException;
}
