/*
 * Contract for a map marker whose state lives behind a Binder interface, with getters and setters
 * for its placement, text, icon, styling and flags, plus info-window actions and removal. Every
 * method can throw RemoteException, so callers must expect any single call to fail when the remote
 * side cannot be reached. MarkerDelegateProxy implements it with one transaction per method, and
 * MarkerDelegateStub.asInterface chooses between a local implementation and that proxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {
    boolean equalsDelegate(MarkerDelegate iMarkerDelegate) throws RemoteException;

    float getAlpha() throws RemoteException;

    IObjectWrapper getIcon() throws RemoteException;

    int getIndex() throws RemoteException;

    String getId() throws RemoteException;

    LatLng getPosition() throws RemoteException;

    float getRotation() throws RemoteException;

    String getSnippet() throws RemoteException;

    String getTitle() throws RemoteException;

    float getZIndex() throws RemoteException;

    void hideInfoWindow() throws RemoteException;

    boolean isDraggable() throws RemoteException;

    boolean isFlat() throws RemoteException;

    boolean isInfoWindowShown() throws RemoteException;

    boolean isVisible() throws RemoteException;

    void remove() throws RemoteException;

    void setAlpha(float alpha) throws RemoteException;

    /**
     * The proxy writes x before y and the remote side reads them by position, so their order is
     * part of the contract.
     */
    void setAnchor(float x, float y) throws RemoteException;

    void setDraggable(boolean draggable) throws RemoteException;

    void setFlat(boolean flat) throws RemoteException;

    void setIcon(IObjectWrapper iObjectWrapper) throws RemoteException;

    void setInfoWindowAnchor(float x, float y) throws RemoteException;

    void setPosition(LatLng latLng) throws RemoteException;

    void setRotation(float rotation) throws RemoteException;

    void setSnippet(String str) throws RemoteException;

    void setTag(IObjectWrapper iObjectWrapper) throws RemoteException;

    void setTitle(String str) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    void showInfoWindow() throws RemoteException;
}
