/*
 * Collects a marker's settings through chained setters and writes them to a Parcel; the position
 * goes into a Bundle under the keys lat and lng rather than as a LatLng parcelable.
 */
package com.teltevo.map;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a marker. Written in the order MarkerCreator reads: position bundle, rotation,
 * alpha, color, stroke color, stroke width (int), visible, tag.
 */
public final class MarkerOptions implements Parcelable {

    public static final MarkerCreator CREATOR = new MarkerCreator();

    /**
     * Package-private with no setter here, so the tag is set only from this package and is written
     * as null otherwise.
     */
    String tag;
    private LatLng position;
    private double rotation;
    /**
     * A new marker is fully opaque and visible until the setters change that.
     */
    private float alpha = 1.0f;
    private int color;
    private int strokeColor;
    private float strokeWidth;
    private boolean visible = true;

    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public MarkerOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public MarkerOptions setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public MarkerOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle latLng = new Bundle();
        // With no position an empty Bundle is still written, so the reader always finds a bundle
        // followed by the same fields, just without lat and lng keys.
        if (position != null) {
            latLng.putDouble("lat", position.latitude);
            latLng.putDouble("lng", position.longitude);
        }
        dest.writeBundle(latLng);
        dest.writeDouble(rotation);
        dest.writeFloat(alpha);
        dest.writeInt(color);
        dest.writeInt(strokeColor);
        // The float width is truncated to an int on the way out, so 2.7 arrives as 2.
        dest.writeInt((int) strokeWidth);
        // Visible goes as a single byte, 1 or 0, before the tag.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(tag);
    }
}
