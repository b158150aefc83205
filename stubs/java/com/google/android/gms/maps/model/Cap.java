// Stand-in for Google Maps' Cap (play-services-maps is not served): the cap type at an end of a polyline (and the
// reference width of a custom cap's bitmap, if any), as a Parcelable.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cap implements Parcelable {
    private final int type;
    private final Float refWidth;

    public Cap(int type, Float refWidth) {
        this.type = type;
        this.refWidth = refWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeValue(refWidth);
    }

    public static final Creator<Cap> CREATOR = new Creator<Cap>() {
        @Override
        public Cap createFromParcel(Parcel source) {
            return new Cap(source.readInt(), (Float) source.readValue(Float.class.getClassLoader()));
        }

        @Override
        public Cap[] newArray(int size) {
            return new Cap[size];
        }
    };
}
