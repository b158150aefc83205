package app.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.wrapper.ObjectWrapper;

public final class BitmapDescriptorFactoryProxy extends RemoteProxy implements BitmapDescriptorFactoryDelegate {
  BitmapDescriptorFactoryProxy(IBinder proxy) {
    super(proxy, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }

  @Override
  public final ObjectWrapper defaultMarker() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(4, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(hue);
    Parcel reply = transactForResult(5, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper fromBitmap(Bitmap image) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeParcelable(data, image);
    Parcel reply = transactForResult(6, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper fromResource(int resourceId) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(resourceId);
    Parcel reply = transactForResult(1, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper fromAsset(String assetName) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(assetName);
    Parcel reply = transactForResult(2, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper fromFile(String filename) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(filename);
    Parcel reply = transactForResult(3, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final ObjectWrapper fromPath(String path) throws RemoteException {
    Parcel data = newParcel();
    data.writeString(path);
    Parcel reply = transactForResult(7, data);
    ObjectWrapper ret = ObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }
}
