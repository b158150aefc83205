/*
 * Declares one binder call that returns the Tile for integer coordinates x, y and z.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public interface TileProviderDelegate extends IInterface {

  Tile getTile(int x, int y, int z) throws RemoteException;
}
