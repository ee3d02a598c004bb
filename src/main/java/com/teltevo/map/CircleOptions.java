/*
 * Holds a circle's center, radius, stroke color and alpha, all fixed at construction, and flattens
 * them into a Parcel as plain floats.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a circle. Written as five floats, alpha, latitude, longitude, stroke color, radius:
 * the order CircleOptionsCreator reads.
 */
public final class CircleOptions implements Parcelable {

    public static final CircleOptionsCreator CREATOR = new CircleOptionsCreator();

    private final LatLng center;
    private final float radius;
    /**
     * The stroke color is kept and written as a float, not an int, to match the five-float layout.
     */
    private final float strokeColor;
    private final float alpha;

    public CircleOptions(LatLng center, float radius, float strokeColor, float alpha) {
        this.center = center;
        this.radius = radius;
        this.strokeColor = strokeColor;
        this.alpha = alpha;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(alpha);
        // Latitude and longitude are narrowed from double to float, keeping about seven
        // significant digits; center must not be null here.
        dest.writeFloat((float) center.latitude);
        dest.writeFloat((float) center.longitude);
        dest.writeFloat(strokeColor);
        dest.writeFloat(radius);
    }
}
