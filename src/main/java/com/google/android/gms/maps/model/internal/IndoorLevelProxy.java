/*
 * Turns each indoor-level query into one Binder call: every method opens a request with newParcel,
 * sends it under a fixed transaction code, and the getters read one value from the reply and then
 * recycle it. The proxy keeps no state beyond the binder and descriptor held by RemoteProxy, so
 * every call is a fresh round trip.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IndoorLevelProxy extends RemoteProxy implements IndoorLevelDelegate {
    IndoorLevelProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }

    @Override
    public final void activate() throws RemoteException {
        transact(3, newParcel());
    }

    @Override
    public final int getIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(5, newParcel());
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final String getName() throws RemoteException {
        Parcel transactForResult = transactForResult(1, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final String getShortName() throws RemoteException {
        Parcel transactForResult = transactForResult(2, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final boolean isSameLevel(IndoorLevelDelegate indoorLevelDelegate) throws RemoteException {
        Parcel data = newParcel();
        // The other level goes over as an interface reference, so the remote side decides whether
        // both stand for the same level and answers with a boolean.
        ParcelUtils.writeStrongInterface(data, indoorLevelDelegate);
        Parcel transactForResult = transactForResult(4, data);
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }
}
