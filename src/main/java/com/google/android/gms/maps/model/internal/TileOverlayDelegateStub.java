/*
 * Abstract base for tile overlay implementations, plus asInterface, which returns null for a null
 * binder, the local TileOverlayDelegate when queryLocalInterface finds one under the overlay
 * descriptor, and a new TileOverlayDelegateProxy otherwise.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class TileOverlayDelegateStub extends RemoteStub implements TileOverlayDelegate {
    public static TileOverlayDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
        if (queryLocalInterface instanceof TileOverlayDelegate) {
            return (TileOverlayDelegate) queryLocalInterface;
        }
        return new TileOverlayDelegateProxy(iBinder);
    }

    protected TileOverlayDelegateStub() {
        super("com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
    }
}
