/*
 * Client side of a polyline binder interface, built the same way as the marker proxy. Each method
 * writes its arguments into a fresh Parcel from newParcel and sends it with a fixed code through
 * the inherited transact or transactForResult. Getters decode a single value from the reply and
 * recycle it before returning. Lists of points and pattern items travel as typed lists, and caps
 * travel as parcelables. No state is kept beyond what RemoteProxy holds, so the order of calls
 * does not matter to this class.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public final class PolylineDelegateProxy extends RemoteProxy implements PolylineDelegate {
    /**
     * Package-private constructor; it passes the binder and the polyline interface descriptor to
     * RemoteProxy.
     */
    PolylineDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final int getColor() throws RemoteException {
        Parcel transactForResult = transactForResult(8, newParcel());
        // The colour comes back as a raw int with no decoding here.
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final List<LatLng> getPoints() throws RemoteException {
        Parcel transactForResult = transactForResult(4, newParcel());
        // createTypedArrayList builds a new ArrayList from the reply using LatLng.CREATOR; if the
        // other side wrote a null list, the result is null.
        ArrayList<LatLng> createTypedArrayList = transactForResult.createTypedArrayList(LatLng.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final boolean isEqualTo(PolylineDelegate polylineDelegate) throws RemoteException {
        Parcel data = newParcel();
        // The other polyline is sent as a binder reference, so the equality test runs on the
        // receiving side.
        ParcelUtils.writeStrongInterface(data, polylineDelegate);
        Parcel transactForResult = transactForResult(15, data);
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setPattern(List<PatternItem> list) throws RemoteException {
        Parcel data = newParcel();
        // writeTypedList writes the element count and then each item, and a null list is written
        // as a count of -1; getPattern reads the list back with PatternItem.CREATOR.
        data.writeTypedList(list);
        transact(25, data);
    }

    @Override
    public final Cap getStartCap() throws RemoteException {
        Parcel transactForResult = transactForResult(20, newParcel());
        // The cap is read with Cap.CREATOR through ParcelUtils.readParcelable, which pairs with
        // writeParcelable in setStartCap.
        Cap cap = ParcelUtils.readParcelable(transactForResult, Cap.CREATOR);
        transactForResult.recycle();
        return cap;
    }

    @Override
    public final void setJointType(int jointType) throws RemoteException {
        Parcel data = newParcel();
        // The joint type is written as-is, with no range check in this method.
        data.writeInt(jointType);
        transact(23, data);
    }

    @Override
    public final void setGeodesic(boolean geodesic) throws RemoteException {
        Parcel data = newParcel();
        // Encoded with ParcelUtils.writeBoolean, which must match ParcelUtils.readBoolean in
        // isGeodesic under code 14.
        ParcelUtils.writeBoolean(data, geodesic);
        transact(13, data);
    }

    @Override
    public final List<PatternItem> getPattern() throws RemoteException {
        Parcel transactForResult = transactForResult(26, newParcel());
        ArrayList<PatternItem> createTypedArrayList = transactForResult.createTypedArrayList(PatternItem.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void setPoints(List<LatLng> list) throws RemoteException {
        Parcel data = newParcel();
        // Points use the same typed-list layout that getPoints decodes, so a list of 3 LatLng
        // values goes out as a count of 3 followed by the three entries.
        data.writeTypedList(list);
        transact(3, data);
    }

    @Override
    public final void setColor(int color) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(color);
        transact(7, data);
    }

    @Override
    public final void setWidth(float width) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(width);
        transact(5, data);
    }

    @Override
    public final boolean isGeodesic() throws RemoteException {
        Parcel transactForResult = transactForResult(14, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final int getJointType() throws RemoteException {
        Parcel transactForResult = transactForResult(24, newParcel());
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel transactForResult = transactForResult(2, newParcel());
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final int getHashCode() throws RemoteException {
        // The hash value is computed on the receiving side and returned as an int.
        Parcel transactForResult = transactForResult(16, newParcel());
        int readInt = transactForResult.readInt();
        transactForResult.recycle();
        return readInt;
    }

    @Override
    public final IObjectWrapper getTag() throws RemoteException {
        Parcel transactForResult = transactForResult(28, newParcel());
        // The reply binder is wrapped with IObjectWrapper.Stub.asInterface, and a null binder
        // yields a null tag.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return wrapper;
    }

    @Override
    public final float getWidth() throws RemoteException {
        Parcel transactForResult = transactForResult(6, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final Cap getEndCap() throws RemoteException {
        Parcel transactForResult = transactForResult(22, newParcel());
        Cap cap = ParcelUtils.readParcelable(transactForResult, Cap.CREATOR);
        transactForResult.recycle();
        return cap;
    }

    @Override
    public final void setZIndex(float zIndex) throws RemoteException {
        Parcel data = newParcel();
        data.writeFloat(zIndex);
        transact(9, data);
    }

    @Override
    public final boolean isVisible() throws RemoteException {
        Parcel transactForResult = transactForResult(12, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final float getZIndex() throws RemoteException {
        Parcel transactForResult = transactForResult(10, newParcel());
        float readFloat = transactForResult.readFloat();
        transactForResult.recycle();
        return readFloat;
    }

    @Override
    public final void setTag(IObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = newParcel();
        // The tag is sent as a binder reference, the same way that getTag receives it.
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        transact(27, data);
    }

    @Override
    public final boolean isClickable() throws RemoteException {
        Parcel transactForResult = transactForResult(18, newParcel());
        boolean result = ParcelUtils.readBoolean(transactForResult);
        transactForResult.recycle();
        return result;
    }

    @Override
    public final void setClickable(boolean clickable) throws RemoteException {
        Parcel data = newParcel();
        ParcelUtils.writeBoolean(data, clickable);
        transact(17, data);
    }

    @Override
    public final void setStartCap(Cap cap) throws RemoteException {
        Parcel data = newParcel();
        // Written with ParcelUtils.writeParcelable; setEndCap writes the same way under code 21,
        // and getEndCap reads it back under code 22.
        ParcelUtils.writeParcelable(data, cap);
        transact(19, data);
    }

    @Override
    public final void setEndCap(Cap cap) throws RemoteException {
        Parcel data = newParcel();
        ParcelUtils.writeParcelable(data, cap);
        transact(21, data);
    }

    @Override
    public final void remove() throws RemoteException {
        // No arguments are sent; code 1 alone asks the other side to remove the polyline.
        transact(1, newParcel());
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel data = newParcel();
        // Visibility goes out under code 11 and is read back by isVisible under code 12, using the
        // paired ParcelUtils boolean helpers.
        ParcelUtils.writeBoolean(data, visible);
        transact(11, data);
    }
}
