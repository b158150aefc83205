/*
 * Base for binder objects that receive calls. The constructor registers the object under its
 * descriptor with attachInterface. onTransact then sends system codes to Binder's own handling and
 * checks the interface token on ordinary codes before handing unhandled calls to the subclass's
 * dispatchTransaction.
 */
package com.google.android.gms.maps.model.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
  private static Helper helper;

  protected RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  protected abstract boolean dispatchTransaction(
      int code, Parcel data, Parcel reply, int flags) throws RemoteException;

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean handled = false;
    // Codes above 0xffffff lie outside the user call range and skip the token check; code 1 takes
    // the else branch instead.
    if (code > 0xffffff) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    if (handled) {
      return true;
    }
    // Any call that Binder itself did not handle, including an unrecognized system code, still
    // falls through to the subclass.
    return dispatchTransaction(code, data, reply, flags);
  }
}
