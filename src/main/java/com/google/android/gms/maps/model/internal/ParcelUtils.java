package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads and writes the values of the delegates' transactions: a boolean as an int, a Parcelable after a flag that
 * says whether it is there, an interface as its binder.
 */
public final class ParcelUtils {
  /**
   * Lists from readArrayList are read with this loader, so each Parcelable element's class must be
   * visible to it.
   */
  private static final ClassLoader CLASS_LOADER = ParcelUtils.class.getClassLoader();

  private ParcelUtils() {
  }

  /**
   * Any non-zero int reads as true; writeBoolean only ever writes 0 or 1.
   */
  public static boolean readBoolean(Parcel parcel) {
    return parcel.readInt() != 0;
  }

  public static void writeBoolean(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  /**
   * Reads the flag from writeParcelable: 0 gives null without calling the creator, and any other
   * value means a body follows.
   */
  public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    if (parcel.readInt() == 0) {
      return null;
    }
    return creator.createFromParcel(parcel);
  }

  public static void writeParcelable(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }

  /**
   * Same layout as writeParcelable, but the body is flagged as a return value, for stub replies.
   */
  public static void writeParcelableReply(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
  }

  public static void writeStrongInterface(Parcel parcel, IInterface value) {
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  public static ArrayList readArrayList(Parcel parcel) {
    return parcel.readArrayList(CLASS_LOADER);
  }
}
