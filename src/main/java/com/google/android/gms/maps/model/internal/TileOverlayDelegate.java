/*
 * Contract for a map tile overlay reached through Binder, covering visibility, fade-in,
 * transparency, z-index, cache clearing, removal and identity queries. Each method can throw
 * RemoteException, and TileOverlayDelegateStub.asInterface yields either a local implementation or
 * a TileOverlayDelegateProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface TileOverlayDelegate extends IInterface {
    void clearTileCache() throws RemoteException;

    boolean equalsDelegate(TileOverlayDelegate iTileOverlayDelegate) throws RemoteException;

    int getIndex() throws RemoteException;

    String getId() throws RemoteException;

    float getTransparency() throws RemoteException;

    float getZIndex() throws RemoteException;

    boolean isFadeIn() throws RemoteException;

    boolean isVisible() throws RemoteException;

    void remove() throws RemoteException;

    void setFadeIn(boolean fadeIn) throws RemoteException;

    void setTransparency(float transparency) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;
}
