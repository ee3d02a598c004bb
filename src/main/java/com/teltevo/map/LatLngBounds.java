/*
 * Holds two fixed corner positions and a version code, and hands Parcel writing to
 * LatLngBoundsCreator so the written and read layouts live in one class.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The rectangle between two corners; LatLngBoundsCreator writes and reads it.
 */
public final class LatLngBounds implements Parcelable {

    public static final LatLngBoundsCreator CREATOR = new LatLngBoundsCreator();

    private final int versionCode;
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Package-private, so only code in com.teltevo.map can build bounds.
     */
    LatLngBounds(int versionCode, LatLng southwest, LatLng northeast) {
        this.versionCode = versionCode;
        this.southwest = southwest;
        this.northeast = northeast;
    }

    int getVersionCode() {
        return versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        LatLngBoundsCreator.write(this, dest, flags);
    }
}
