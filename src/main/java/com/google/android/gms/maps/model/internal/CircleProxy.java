/*
 * Forwards each circle property get or set as a Binder call to a remote circle delegate,
 * identified by the interface name passed to the superclass. Every method follows one pattern: get
 * a fresh parcel from newParcel, write its arguments in order, and send it with an integer
 * operation code. Setters and remove use transact and read nothing back. Getters use
 * transactForResult, read one value from the reply in the format the matching setter writes, and
 * recycle the reply before returning. The proxy keeps no state of its own, so each call reflects
 * the remote object at that moment.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public final class CircleProxy extends RemoteProxy implements CircleDelegate {
  /**
   * Package-private, so only code in this package can wrap a binder as a circle proxy.
   */
  CircleProxy(IBinder proxy) {
    super(proxy, "com.google.android.gms.maps.model.internal.ICircleDelegate");
  }

  /**
   * Each method's operation code must match what the remote delegate expects for that operation,
   * or the call reaches a different one.
   */
  @Override
  public final int getFillColor() throws RemoteException {
    Parcel data = newParcel();
    // The reply is recycled only after its value is read into a local, because a recycled parcel
    // must not be read again.
    Parcel reply = transactForResult(12, data);
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final void setCenter(LatLng center) throws RemoteException {
    Parcel data = newParcel();
    // Written through ParcelUtils so that getCenter can read it back with the matching
    // readParcelable helper and LatLng.CREATOR.
    ParcelUtils.writeParcelable(data, center);
    transact(3, data);
  }

  @Override
  public final void setFillColor(int fillColor) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(fillColor);
    transact(11, data);
  }

  @Override
  public final void setStrokePattern(List<PatternItem> pattern) throws RemoteException {
    Parcel data = newParcel();
    // writeTypedList writes the item count and then each PatternItem, and a null list is sent as a
    // count of -1.
    data.writeTypedList(pattern);
    transact(21, data);
  }

  @Override
  public final List<PatternItem> getStrokePattern() throws RemoteException {
    Parcel reply = transactForResult(22, newParcel());
    // createTypedArrayList rebuilds the items with PatternItem.CREATOR and returns null when the
    // remote side sent a null list, so callers must handle a null result.
    ArrayList<PatternItem> result = reply.createTypedArrayList(PatternItem.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final LatLng getCenter() throws RemoteException {
    Parcel reply = transactForResult(4, newParcel());
    LatLng ret = ParcelUtils.readParcelable(reply, LatLng.CREATOR);
    reply.recycle();
    return ret;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel reply = transactForResult(2, newParcel());
    String ret = reply.readString();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setStrokeColor(int color) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(color);
    transact(9, data);
  }

  @Override
  public final void setZIndex(float zIndex) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(zIndex);
    transact(7, data);
  }

  @Override
  public final int getHashCode() throws RemoteException {
    Parcel reply = transactForResult(18, newParcel());
    int ret = reply.readInt();
    reply.recycle();
    return ret;
  }

  @Override
  public final float getZIndex() throws RemoteException {
    Parcel reply = transactForResult(8, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final IObjectWrapper getTag() throws RemoteException {
    Parcel reply = transactForResult(24, newParcel());
    // The tag comes back as a raw binder and is wrapped with IObjectWrapper.Stub.asInterface
    // before the reply is recycled.
    IObjectWrapper ret = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return ret;
  }

  @Override
  public final void setStrokeWidth(float width) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(width);
    transact(13, data);
  }

  @Override
  public final boolean isVisible() throws RemoteException {
    Parcel reply = transactForResult(16, newParcel());
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final float getStrokeWidth() throws RemoteException {
    Parcel reply = transactForResult(14, newParcel());
    float ret = reply.readFloat();
    reply.recycle();
    return ret;
  }

  @Override
  public final void setTag(IObjectWrapper tag) throws RemoteException {
    Parcel data = newParcel();
    // The tag travels as a strong binder interface rather than by value, so the remote side can
    // hold a reference to it.
    ParcelUtils.writeStrongInterface(data, tag);
    transact(23, data);
  }

  @Override
  public final boolean isEqualTo(CircleDelegate other) throws RemoteException {
    Parcel data = newParcel();
    // The other delegate is sent as a binder and the comparison runs on the remote side; only the
    // boolean result comes back.
    ParcelUtils.writeStrongInterface(data, other);
    Parcel reply = transactForResult(17, data);
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final boolean isClickable() throws RemoteException {
    Parcel reply = transactForResult(20, newParcel());
    boolean ret = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return ret;
  }

  @Override
  public final void setClickable(boolean clickable) throws RemoteException {
    Parcel data = newParcel();
    // Booleans are written with ParcelUtils.writeBoolean so that isVisible and isClickable can
    // decode them with ParcelUtils.readBoolean.
    ParcelUtils.writeBoolean(data, clickable);
    transact(19, data);
  }

  @Override
  public final double getRadius() throws RemoteException {
    Parcel reply = transactForResult(6, newParcel());
    double ret = reply.readDouble();
    reply.recycle();
    return ret;
  }

  @Override
  public final void remove() throws RemoteException {
    // remove sends an empty parcel and reads no reply.
    transact(1, newParcel());
  }

  @Override
  public final void setVisible(boolean visible) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeBoolean(data, visible);
    transact(15, data);
  }

  @Override
  public final void setRadius(double radius) throws RemoteException {
    Parcel data = newParcel();
    // The radius is sent as a double, the same type getRadius reads back, so no precision is lost.
    data.writeDouble(radius);
    transact(5, data);
  }

  @Override
  public final int getStrokeColor() throws RemoteException {
    Parcel reply = transactForResult(10, newParcel());
    int ret = reply.readInt();
    reply.recycle();
    return ret;
  }
}
