/*
 * Client side of a marker binder interface. Each method packs its arguments into a fresh Parcel
 * from newParcel and hands that parcel, with a fixed numeric code, to the inherited transact or
 * transactForResult. Getters read one value from the reply and then recycle it. Setters and
 * commands use transact and return nothing, while getters and equalsDelegate use
 * transactForResult. The proxy keeps no state beyond what RemoteProxy holds, so calls may come in
 * any order. The write order inside each parcel has to match what the receiving side reads for
 * that code.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends RemoteProxy implements MarkerDelegate {
    /**
     * Package-private, so only code in this package creates proxies; the binder and the interface
     * descriptor string go straight to RemoteProxy.
     */
    MarkerDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void setAnchor(float x, float y) throws RemoteException {
        Parcel data = newParcel();
        // The order matters: setAnchor(0.5f, 1.0f) writes 0.5f and then 1.0f, and the receiver for
        // code 19 must read them in that same order.
        data.writeFloat(x);
        data.writeFloat(y);
        transact(19, data);
    }

    @Override
    public final boolean equalsDelegate(MarkerDelegate iMarkerDelegate) throws RemoteException {
        Parcel data = newParcel();
        // The other delegate goes out as a binder reference, so the comparison runs on the
        // receiving side, not through Java equals on the proxy objects.
        ParcelUtils.writeStrongInterface(data, iMarkerDelegate);
        Parcel transactForResult = transactForResult(16, data);
        boolean result = ParcelUtils.readBoolean(transactForResult);
        // The boolean has to be read before the reply parcel is recycled, because a recycled
        // parcel can be reused and no longer holds this reply.
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setRotation(float rotation) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(rotation);
        transact(22, data);
    }

    @Override
    public final String getSnippet() throws RemoteException {
        // The request parcel is empty; the code alone selects which value comes back.
        Parcel transactForResult = transactForResult(8, newParcel());
        // Parcel.readString can return null if the other side wrote a null string, so callers may
        // get null.
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final void showInfoWindow() throws RemoteException {
        // No arguments are written, so the transaction code alone selects the action;
        // hideInfoWindow uses code 12 in the same way.
        transact(11, newParcel());
    }

    @Override
    public final void setInfoWindowAnchor(float x, float y) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(x);
        data.writeFloat(y);
        transact(24, data);
    }

    @Override
    public final void setIcon(IObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = newParcel();
        // The icon travels as a binder reference, not as copied bitmap data; getIcon reads it back
        // under a different code, 30.
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        transact(18, data);
    }

    @Override
    public final void setSnippet(String str) throws RemoteException {
        Parcel data = newParcel();
        data.writeString(str);
        transact(7, data);
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel transactForResult = transactForResult(2, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final int getIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(17, newParcel());
        // Read as a plain int with no range check here.
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final IObjectWrapper getIcon() throws RemoteException {
        Parcel transactForResult = transactForResult(30, newParcel());
        // The reply carries a binder, which IObjectWrapper.Stub.asInterface wraps for local use; a
        // null binder gives a null wrapper.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return wrapper;
    }

    @Override
    public final String getTitle() throws RemoteException {
        Parcel transactForResult = transactForResult(6, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final void setZIndex(float zIndex) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(zIndex);
        transact(27, data);
    }

    @Override
    public final boolean isVisible() throws RemoteException {
        Parcel transactForResult = transactForResult(15, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final float getZIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(28, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        transact(12, newParcel());
    }

    @Override
    public final float getRotation() throws RemoteException {
        Parcel transactForResult = transactForResult(23, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final void setTag(IObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = newParcel();
        // The tag travels as a binder reference, the same way as the icon.
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        transact(29, data);
    }

    @Override
    public final boolean isFlat() throws RemoteException {
        Parcel transactForResult = transactForResult(21, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setAlpha(float alpha) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(alpha);
        transact(25, data);
    }

    @Override
    public final void remove() throws RemoteException {
        // Takes no arguments; the code alone asks the other side to remove the marker.
        transact(1, newParcel());
    }

    @Override
    public final boolean isInfoWindowShown() throws RemoteException {
        Parcel transactForResult = transactForResult(13, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setPosition(LatLng latLng) throws RemoteException {
        Parcel data = newParcel();
        // Written with ParcelUtils.writeParcelable so that getPosition can read it back with
        // readParcelable and LatLng.CREATOR; the two helpers must stay matched.
        ParcelUtils.writeParcelable(data, latLng);
        transact(3, data);
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel data = newParcel();
        // Booleans go through ParcelUtils.writeBoolean and come back through
        // ParcelUtils.readBoolean in the is-methods, so both helpers must use the same encoding.
        ParcelUtils.writeBoolean(data, visible);
        transact(14, data);
    }

    @Override
    public final boolean isDraggable() throws RemoteException {
        Parcel transactForResult = transactForResult(10, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final float getAlpha() throws RemoteException {
        Parcel transactForResult = transactForResult(26, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final void setTitle(String str) throws RemoteException {
        Parcel data = newParcel();
        data.writeString(str);
        transact(5, data);
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        Parcel transactForResult = transactForResult(4, newParcel());
        // The reply is decoded with LatLng.CREATOR through the same helper that pairs with
        // writeParcelable in setPosition.
        LatLng latLng = ParcelUtils.readParcelable(transactForResult, LatLng.CREATOR);
        transactForResult.recycle();
        return latLng;
    }

    @Override
    public final void setFlat(boolean flat) throws RemoteException {
        Parcel data = newParcel();
        ParcelUtils.writeBoolean(data, flat);
        transact(20, data);
    }

    @Override
    public final void setDraggable(boolean draggable) throws RemoteException {
        Parcel data = newParcel();
        ParcelUtils.writeBoolean(data, draggable);
        transact(9, data);
    }
}
