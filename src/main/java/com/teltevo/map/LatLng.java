package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude pair of the map model. It travels through a Parcel longitude first, the
 * order LatLngCreator reads.
 */
public final class LatLng implements Parcelable {

    public static final LatLngCreator CREATOR = new LatLngCreator();

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
