/*
 * Carries each ground overlay call across a binder to the object that does the work. Every method
 * writes its arguments into a new parcel in a fixed order and sends it under its own transaction
 * code. Each getter reads its answer from the reply, then recycles that reply. Arguments are
 * encoded by ParcelUtils: booleans as ints, Parcelables behind a presence flag, interfaces as
 * their binders.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The codes 1 to 25 and the order of the values in each parcel form the wire format; the remote
 * side reads them in that order, so a change here needs the same change there.
 */
public final class GroundOverlayProxy extends RemoteProxy implements GroundOverlayDelegate {
  GroundOverlayProxy(IBinder proxy) {
    // The descriptor names the remote interface that the transaction codes below belong to.
    super(proxy, "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
  }

  @Override
  public final void remove() throws RemoteException {
    // Sent with no arguments, and no reply is read.
    transact(1, newParcel());
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel reply = transactForResult(2, newParcel());
    String ret = reply.readString();
    // The value is read out before the reply is recycled, because a recycled parcel goes back to
    // the pool and must not be read again.
    reply.recycle();
    return ret;
  }

  @Override
  public final void setPosition(LatLng position) throws RemoteException {
    Parcel data = newParcel();
    // Writes 1 followed by the LatLng, or only 0 when position is null.
    ParcelUtils.writeParcelable(data, position);
    transact(3, data);
  }

  @Override
  public final LatLng getPosition() throws RemoteException {
    Parcel reply = transactForResult(4, newParcel());
    // A leading 0 in the reply gives null instead of a LatLng.
    LatLng ret = ParcelUtils.readParcelable(reply, LatLng.CREATOR);
    reply.recycle();
    return ret;
  }

  @Override
  public final void setDimensions(float width, float height) throws RemoteException {
    Parcel data = newParcel();
    // Width goes before height, and the remote side reads the two floats in that order.
    data.writeFloat(width);
    data.writeFloat(height);
    transact(5, data);
  }

  @Override
  public final void setWidth(float width) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(width);
    transact(6, data);
  }

  @Override
  public final float getWidth() throws RemoteException {
    Parcel reply = transactForResult(7, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final float getHeight() throws RemoteException {
    Parcel reply = transactForResult(8, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setPositionFromBounds(LatLngBounds bounds) throws RemoteException {
    Parcel data = newParcel();
    // Uses the same presence flag as setPosition, followed by the bounds, so null bounds travel as
    // a single 0.
    ParcelUtils.writeParcelable(data, bounds);
    transact(9, data);
  }

  @Override
  public final LatLngBounds getBounds() throws RemoteException {
    Parcel reply = transactForResult(10, newParcel());
    LatLngBounds ret = ParcelUtils.readParcelable(reply, LatLngBounds.CREATOR);
    reply.recycle();
    return ret;
  }

  @Override
  public final void setBearing(float bearing) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(bearing);
    transact(11, data);
  }

  @Override
  public final float getBearing() throws RemoteException {
    Parcel reply = transactForResult(12, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setZIndex(float zIndex) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(zIndex);
    transact(13, data);
  }

  @Override
  public final float getZIndex() throws RemoteException {
    Parcel reply = transactForResult(14, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setVisible(boolean visible) throws RemoteException {
    Parcel data = newParcel();
    // Encoded as int 1 for true and 0 for false.
    ParcelUtils.writeBoolean(data, visible);
    transact(15, data);
  }

  @Override
  public final boolean isVisible() throws RemoteException {
    Parcel reply = transactForResult(16, newParcel());
    // Any non-zero int in the reply reads as true.
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final boolean isEqualTo(GroundOverlayDelegate other) throws RemoteException {
    Parcel data = newParcel();
    // Sends the other overlay's binder, or a null binder when other is null, so the remote side
    // can compare the objects the two proxies stand for.
    ParcelUtils.writeStrongInterface(data, other);
    Parcel reply = transactForResult(17, data);
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final int getHashCode() throws RemoteException {
    Parcel reply = transactForResult(18, newParcel());
    int ret = reply.readInt();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setTransparency(float transparency) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(transparency);
    transact(19, data);
  }

  @Override
  public final float getTransparency() throws RemoteException {
    Parcel reply = transactForResult(20, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setImage(IObjectWrapper image) throws RemoteException {
    Parcel data = newParcel();
    // The image travels as its binder, not as its bytes, so the remote side works with the same
    // wrapped object.
    ParcelUtils.writeStrongInterface(data, image);
    transact(21, data);
  }

  @Override
  public final void setClickable(boolean clickable) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeBoolean(data, clickable);
    transact(22, data);
  }

  @Override
  public final boolean isClickable() throws RemoteException {
    Parcel reply = transactForResult(23, newParcel());
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final void setTag(IObjectWrapper tag) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeStrongInterface(data, tag);
    transact(24, data);
  }

  @Override
  public final IObjectWrapper getTag() throws RemoteException {
    Parcel reply = transactForResult(25, newParcel());
    // A null binder in the reply yields null; any other binder is wrapped as an IObjectWrapper.
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }
}
