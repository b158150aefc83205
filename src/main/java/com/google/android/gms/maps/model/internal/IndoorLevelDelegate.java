/*
 * Calls on one indoor level of a map's building, made across a binder; each call may throw
 * RemoteException when it fails.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface IndoorLevelDelegate extends IInterface {
    String getName() throws RemoteException;

    String getShortName() throws RemoteException;

    void activate() throws RemoteException;

    boolean isSameLevel(IndoorLevelDelegate indoorLevelDelegate) throws RemoteException;

    int getIndex() throws RemoteException;
}
