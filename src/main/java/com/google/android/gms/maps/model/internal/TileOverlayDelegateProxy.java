/*
 * Client-side proxy for a tile overlay that lives behind a Binder object. Each method starts a
 * request with newParcel, writes any argument and sends one transaction under a fixed code. Void
 * methods use transact and drop the reply, while methods that return a value use
 * transactForResult, read one value and recycle the reply. No overlay state is kept here, so each
 * getter is a fresh remote call.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TileOverlayDelegateProxy extends RemoteProxy implements TileOverlayDelegate {
    TileOverlayDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
    }

    @Override
    public final void clearTileCache() throws RemoteException {
        // Sends no arguments, so what gets cleared is decided entirely by the remote side.
        transact(2, newParcel());
    }

    @Override
    public final void setTransparency(float transparency) throws RemoteException {
        Parcel data = newParcel();
        // Transparency is sent as the raw float with no range check here, and getTransparency
        // reads one float back.
        data.writeFloat(transparency);
        transact(12, data);
    }

    @Override
    public final void setFadeIn(boolean fadeIn) throws RemoteException {
        Parcel data = newParcel();
        // Written with ParcelUtils.writeBoolean to match the ParcelUtils.readBoolean that isFadeIn
        // uses on its reply.
        ParcelUtils.writeBoolean(data, fadeIn);
        transact(10, data);
    }

    @Override
    public final boolean isFadeIn() throws RemoteException {
        Parcel transactForResult = transactForResult(11, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final float getTransparency() throws RemoteException {
        Parcel transactForResult = transactForResult(13, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel transactForResult = transactForResult(3, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final boolean equalsDelegate(TileOverlayDelegate iTileOverlayDelegate) throws RemoteException {
        Parcel data = newParcel();
        // The other overlay goes over as an interface reference, and the remote side decides
        // whether both are the same overlay.
        ParcelUtils.writeStrongInterface(data, iTileOverlayDelegate);
        Parcel transactForResult = transactForResult(8, data);
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final int getIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(9, newParcel());
        // The int is copied out before recycling, since a recycled parcel must not be read again.
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final void setZIndex(float zIndex) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(zIndex);
        transact(4, data);
    }

    @Override
    public final float getZIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(5, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final void remove() throws RemoteException {
        // Sends only the interface token and carries no arguments.
        transact(1, newParcel());
    }

    @Override
    public final boolean isVisible() throws RemoteException {
        Parcel transactForResult = transactForResult(7, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel data = newParcel();
        ParcelUtils.writeBoolean(data, visible);
        transact(6, data);
    }
}
