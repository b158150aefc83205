/*
 * Client-side proxy for a tile provider: getTile writes x, y and z as three ints, sends them under
 * code 1 and reads one Tile parcelable back from the reply.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public final class TileProviderDelegateProxy extends RemoteProxy implements TileProviderDelegate {
  TileProviderDelegateProxy(IBinder proxy) {
    super(proxy, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
  }

  @Override
  public final Tile getTile(int x, int y, int z) throws RemoteException {
    Parcel data = newParcel();
    // The write order x, y, z must match TileProviderDelegateStub.dispatchTransaction, which reads
    // the three ints in that same order.
    data.writeInt(x);
    data.writeInt(y);
    data.writeInt(z);
    Parcel reply = transactForResult(1, data);
    Tile result = ParcelUtils.readParcelable(reply, Tile.CREATOR);
    reply.recycle();
    return result;
  }
}
