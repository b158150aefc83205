/*
 * Base for the client-side Binder proxies, holding the remote binder and the interface descriptor.
 * Subclasses start each call with newParcel and send it through transact or transactForResult, and
 * both helpers recycle the request parcel after sending, so it must not be reused. A reply from
 * transactForResult stays open until the caller recycles it.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newParcel() {
        Parcel obtain = Parcel.obtain();
        // The token goes in first so the remote side can check that the call is meant for this
        // interface before it reads any arguments.
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // Sends the call and returns the reply; the caller recycles the reply.
    protected final Parcel transactForResult(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, obtain, 0);
            // Rethrows an exception the remote side wrote into the reply, so remote failures
            // surface before any result is read.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    // Sends the call and discards the reply.
    protected final void transact(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
