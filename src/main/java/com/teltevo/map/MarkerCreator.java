/*
 * Rebuilds a MarkerOptions from a parcel in a fixed order: a Bundle holding the position, then
 * rotation, alpha, fill and stroke colors, stroke width, a visibility byte and the tag.
 */
package com.teltevo.map;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

class MarkerCreator implements Parcelable.Creator {

    public MarkerOptions read(Parcel in) {
        MarkerOptions markerOptions = new MarkerOptions();

        Bundle latLngData = in.readBundle();
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes zero.
        double lat = latLngData.getDouble("lat");
        double lng = latLngData.getDouble("lng");
        markerOptions.setPosition(new LatLng(lat, lng));
        markerOptions.setRotation(in.readDouble());
        markerOptions.setAlpha(in.readFloat());

        markerOptions.setColor(in.readInt());
        markerOptions.setStrokeColor(in.readInt());
        // Stroke width travels as an int and is widened back to float.
        markerOptions.setStrokeWidth((float) in.readInt());
        markerOptions.setVisible(in.readByte() == 1);
        markerOptions.tag = in.readString();

        return markerOptions;
    }

    public MarkerOptions[] createArray(int size) {
        return new MarkerOptions[size];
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
