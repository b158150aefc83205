/*
 * Receiving-side base for tile providers. The constructor registers it under the tile provider
 * descriptor, and asInterface maps a binder either to a local delegate or to a
 * TileProviderDelegateProxy. dispatchTransaction decodes code 1 into a getTile call on the
 * subclass and writes the result back.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public abstract class TileProviderDelegateStub extends RemoteStub implements TileProviderDelegate {
  public TileProviderDelegateStub() {
    super("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
  }

  public static TileProviderDelegate asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
      return (iInterface instanceof TileProviderDelegate) ? (TileProviderDelegate)iInterface : new TileProviderDelegateProxy(binder);
    }
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code == 1) {
      // Java evaluates arguments left to right, so the three reads fill x, y and z in the order
      // the proxy wrote them; for example, 3, 5, 7 becomes getTile(3, 5, 7).
      Tile tile = this.getTile(data.readInt(), data.readInt(), data.readInt());
      // The no-exception header is written before the Tile, following the Parcel convention of
      // pairing writeNoException with readException on the calling side.
      reply.writeNoException();
      ParcelUtils.writeParcelableReply(reply, tile);
      return true;
    } else {
      // Returning false tells the Binder framework that the code was not handled.
      return false;
    }
  }
}
