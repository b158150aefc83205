/*
 * Contract for controlling one map circle across a binder. Its shape, styling, visibility,
 * clickability and an opaque tag come as setter and getter pairs, alongside removal, an id and
 * identity checks. Every call can throw RemoteException, so callers must handle a remote end that
 * has died or failed.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

public interface CircleDelegate extends IInterface {
  void remove() throws RemoteException;

  String getId() throws RemoteException;

  void setCenter(LatLng center) throws RemoteException;

  LatLng getCenter() throws RemoteException;

  void setRadius(double radius) throws RemoteException;
  double getRadius() throws RemoteException;

  void setFillColor(int fillColor) throws RemoteException;
  int getFillColor() throws RemoteException;

  void setStrokeColor(int color) throws RemoteException;
  int getStrokeColor() throws RemoteException;

  void setZIndex(float zIndex) throws RemoteException;
  float getZIndex() throws RemoteException;

  void setStrokeWidth(float width) throws RemoteException;
  float getStrokeWidth() throws RemoteException;

  void setVisible(boolean visible) throws RemoteException;

  boolean isVisible() throws RemoteException;

  /**
   * Equality is decided on the remote end; CircleProxy sends the other delegate's binder, not its
   * property values.
   */
  boolean isEqualTo(CircleDelegate other) throws RemoteException;

  /**
   * The hash also comes from the remote end, so it stays consistent with isEqualTo rather than
   * with local Java identity.
   */
  int getHashCode() throws RemoteException;

  void setClickable(boolean clickable) throws RemoteException;

  boolean isClickable() throws RemoteException;

  void setStrokePattern(List<PatternItem> pattern) throws RemoteException;

  List<PatternItem> getStrokePattern() throws RemoteException;

  /**
   * The tag travels as an IObjectWrapper binder, so the circle can carry a caller object without
   * that object being parcelled field by field.
   */
  void setTag(IObjectWrapper tag) throws RemoteException;

  IObjectWrapper getTag() throws RemoteException;
}
