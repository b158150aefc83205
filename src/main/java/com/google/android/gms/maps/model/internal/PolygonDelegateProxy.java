/*
 * Client-side proxy for one polygon. Each method wraps its argument in a fresh parcel and sends it
 * under a fixed transaction code, and getters read a single value from the reply before recycling
 * it. Outline points and stroke patterns cross as typed lists, holes as an untyped list, tags and
 * comparison targets as binders, and flags through the ParcelUtils boolean helpers. The class
 * keeps no fields of its own, so every getter is a remote round trip, and each code must match
 * what the receiving side dispatches.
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

public final class PolygonDelegateProxy extends RemoteProxy implements PolygonDelegate {
  /**
   * Package-private, so instances are created within this package from a binder that is not a
   * local delegate.
   */
  PolygonDelegateProxy(IBinder proxy) {
    super(proxy, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
  }

  @Override
  public final int getFillColor() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(12, data);
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final void setStrokeColor(int colorARGB) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(colorARGB);
    transact(9, data);
  }

  @Override
  public final List<LatLng> getPoints() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(4, data);
    // Points are rebuilt with LatLng.CREATOR from the count-then-items layout that setPoints
    // writes; a count of -1 yields null instead of an empty list.
    ArrayList<LatLng> result = reply.createTypedArrayList(LatLng.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final List getHoles() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(6, data);
    // Holes are read with ParcelUtils.readArrayList, which must undo the untyped writeList in
    // setHoles, because each element carries its own type tag rather than one shared CREATOR.
    ArrayList result = ParcelUtils.readArrayList(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final void setGeodesic(boolean geodesic) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeBoolean(data, geodesic);
    transact(17, data);
  }

  @Override
  public final void setPoints(List<LatLng> points) throws RemoteException {
    Parcel data = newParcel();
    // writeTypedList writes the size and then each point, so a triangle goes out as 3 followed by
    // three LatLng entries; a null list becomes -1.
    data.writeTypedList(points);
    transact(3, data);
  }

  @Override
  public final boolean equalsDelegate(PolygonDelegate other) throws RemoteException {
    Parcel data = newParcel();
    // The other polygon crosses as its binder, and the remote end decides equality and returns one
    // boolean.
    ParcelUtils.writeStrongInterface(data, other);
    Parcel reply = transactForResult(19, data);
    boolean result = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final void setStrokePattern(List<PatternItem> pattern) throws RemoteException {
    Parcel data = newParcel();
    data.writeTypedList(pattern);
    // The stroke pattern uses the same typed-list layout as the points; getStrokePattern reads it
    // back under code 26.
    transact(25, data);
  }

  @Override
  public final boolean isGeodesic() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(18, data);
    boolean result = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final List<PatternItem> getStrokePattern() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(26, data);
    ArrayList<PatternItem> result = reply.createTypedArrayList(PatternItem.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(2, data);
    String result = reply.readString();
    reply.recycle();
    return result;
  }

  @Override
  public final void setFillColor(int color) throws RemoteException {
    Parcel data = newParcel();
    data.writeInt(color);
    transact(11, data);
  }

  @Override
  public final int getStrokeJointType() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(24, data);
    // The joint type is a bare int with no local range check; whatever value setStrokeJointType
    // wrote is what the remote end reports.
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final void setStrokeWidth(float width) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(width);
    transact(7, data);
  }

  @Override
  public final int getIndex() throws RemoteException {
    Parcel data = newParcel();
    // A single int is read under code 20; nothing on this side gives that value further meaning.
    Parcel reply = transactForResult(20, data);
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final float getStrokeWidth() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(8, data);
    float result = reply.readFloat();
    reply.recycle();
    return result;
  }

  @Override
  public final IObjectWrapper getTag() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(28, data);
    // The tag comes back as a raw binder that IObjectWrapper.Stub.asInterface wraps, mirroring the
    // binder that setTag wrote.
    IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }

  @Override
  public final void setStrokeJointType(int type) throws RemoteException {
    Parcel data = newParcel();
    // No validation happens here, so an out-of-range joint type reaches the remote end unchanged.
    data.writeInt(type);
    transact(23, data);
  }

  @Override
  public final void setZIndex(float z) throws RemoteException {
    Parcel data = newParcel();
    data.writeFloat(z);
    transact(13, data);
  }

  @Override
  public final void setHoles(List holes) throws RemoteException {
    Parcel data = newParcel();
    // writeList writes each element through Parcel.writeValue with a type tag; an element of a
    // type Parcel cannot marshal makes it throw a RuntimeException before anything is sent.
    data.writeList(holes);
    transact(5, data);
  }

  @Override
  public final boolean isVisible() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(16, data);
    boolean result = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final float getZIndex() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(14, data);
    float result = reply.readFloat();
    reply.recycle();
    return result;
  }

  @Override
  public final void setTag(IObjectWrapper tag) throws RemoteException {
    Parcel data = newParcel();
    // The tag is written as a strong binder reference, so the remote end holds a live reference to
    // the caller's wrapper.
    ParcelUtils.writeStrongInterface(data, tag);
    transact(27, data);
  }

  @Override
  public final boolean isClickable() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(22, data);
    boolean result = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final void setClickable(boolean clickable) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeBoolean(data, clickable);
    transact(21, data);
  }

  @Override
  public final void remove() throws RemoteException {
    Parcel data = newParcel();
    // remove sends only the prepared parcel, with no arguments, and reads no reply.
    transact(1, data);
  }

  @Override
  public final void setVisible(boolean visible) throws RemoteException {
    Parcel data = newParcel();
    ParcelUtils.writeBoolean(data, visible);
    transact(15, data);
  }

  @Override
  public final int getStrokeColor() throws RemoteException {
    Parcel data = newParcel();
    Parcel reply = transactForResult(10, data);
    int result = reply.readInt();
    reply.recycle();
    return result;
  }
}
