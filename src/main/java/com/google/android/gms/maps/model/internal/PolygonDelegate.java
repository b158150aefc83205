/*
 * Contract for a map polygon reached through Binder, covering its outline points, holes, fill and
 * stroke styling, z-index, visibility, clickability, geodesic drawing and a tag. Every method can
 * throw RemoteException, so callers must be ready for any call to fail when the remote side is
 * unreachable. PolygonDelegateStub.asInterface returns either a local implementation or a
 * PolygonDelegateProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

public interface PolygonDelegate extends IInterface {
    boolean equalsDelegate(PolygonDelegate iPolygonDelegate) throws RemoteException;

    int getFillColor() throws RemoteException;

    /**
     * getHoles and setHoles use a raw List, so the compiler does not check the element type and
     * callers must know what the other side puts in it.
     */
    List getHoles() throws RemoteException;

    String getId() throws RemoteException;

    int getIndex() throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    int getStrokeColor() throws RemoteException;

    int getStrokeJointType() throws RemoteException;

    List<PatternItem> getStrokePattern() throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    IObjectWrapper getTag() throws RemoteException;

    float getZIndex() throws RemoteException;

    boolean isClickable() throws RemoteException;

    boolean isGeodesic() throws RemoteException;

    boolean isVisible() throws RemoteException;

    void remove() throws RemoteException;

    void setClickable(boolean clickable) throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setGeodesic(boolean geodesic) throws RemoteException;

    void setHoles(List list) throws RemoteException;

    void setPoints(List<LatLng> list) throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    void setStrokeJointType(int jointType) throws RemoteException;

    void setStrokePattern(List<PatternItem> list) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    void setTag(IObjectWrapper iObjectWrapper) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;
}
