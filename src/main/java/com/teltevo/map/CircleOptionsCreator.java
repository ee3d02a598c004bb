/*
 * Rebuilds a CircleOptions from a parcel holding five floats in the order alpha, latitude,
 * longitude, stroke color, radius, so the writer must use that order. Array creation only
 * allocates empty slots.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

class CircleOptionsCreator implements Parcelable.Creator {

    public CircleOptions read(Parcel in) {
        float alpha = in.readFloat();
        float latitude = in.readFloat();
        float longitude = in.readFloat();
        float strokeColor = in.readFloat();
        float radius = in.readFloat();
        LatLng position = new LatLng(latitude, longitude);
        return new CircleOptions(
                position,
                radius,
                strokeColor,
                alpha);
    }

    public CircleOptions[] createArray(int size) {
        return new CircleOptions[size];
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
