/*
 * Rebuilds a LatLng from two doubles, taking the first as longitude and the second as latitude,
 * then passes them to the constructor in latitude, longitude order.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

class LatLngCreator implements Parcelable.Creator {
    public LatLng read(Parcel in) {
        final double longitude = in.readDouble();
        final double latitude = in.readDouble();
        return new LatLng(latitude, longitude);
    }

    public LatLng[] createArray(int size) {
        return new LatLng[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return read(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
