/*
 * Rebuilds a PolylineOptions in the same order that PolylineOptions.writeToParcel writes it:
 * points, width, color, z-index, visibility, tag, geodesic, clickable.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class PolylineOptionsCreator implements Parcelable.Creator {
    public PolylineOptions read(Parcel in) {
        PolylineOptions polylineOptions = new PolylineOptions();

        final List<LatLng> points = new ArrayList<>();
        // Points are read with LatLng.CREATOR into a fresh list, which addPoints then copies into
        // the options' own list.
        in.readTypedList(points, LatLng.CREATOR);
        final float width = in.readFloat();
        final int color = in.readInt();
        final float zIndex = in.readFloat();
        final boolean visible = in.readByte() == 1;

        polylineOptions.addPoints(points);
        polylineOptions.setWidth(width);
        polylineOptions.setColor(color);
        polylineOptions.setZIndex(zIndex);
        polylineOptions.setVisible(visible);
        // The tag and the last two flags are read after the visibility byte because that is where
        // the writer places them.
        polylineOptions.tag = in.readString();
        boolean geodesic = in.readByte() == 1;
        boolean clickable = in.readByte() == 1;
        polylineOptions.setGeodesic(geodesic);
        polylineOptions.setClickable(clickable);
        return polylineOptions;
    }

    public PolylineOptions[] createArray(int size) {
        return new PolylineOptions[size];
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
