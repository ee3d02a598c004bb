package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable builder of polyline settings; every setter returns this. It is sent through a Parcel
 * and rebuilt by PolylineOptionsCreator.
 */
public final class PolylineOptions implements Parcelable {

    public static final PolylineOptionsCreator CREATOR = new PolylineOptionsCreator();

    /**
     * Package-private so the creator can restore it directly. It may be null; a null string
     * written to a Parcel reads back as null.
     */
    String tag;
    private final List<LatLng> points = new ArrayList<>();

    private float width = 10.0f;
    private int color = 0xff000000;
    private float zIndex = 0.0f;
    private boolean visible = true;
    private boolean geodesic = false;
    private boolean clickable = false;

    /**
     * Sets the width of this polyline. The default value is 10.
     */
    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    /**
     * Sets the color of this polyline. The default value is 0xff000000.
     */
    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Adds a vertex to the end of this polyline.
     */
    public PolylineOptions addPoint(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Adds multiple vertices to the end of this polyline.
     */
    public PolylineOptions addPoints(Iterable<LatLng> points) {
        //noinspection Java8ListForEach
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Sets whether this polyline is visible. The default value is true.
     */
    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Returns the vertices of this polyline.
     */
    public List<LatLng> getPoints() {
        // Returns the live backing list, so changes made through it change these options.
        return points;
    }

    /**
     * Returns the width of this polyline.
     */
    public float getWidth() {
        return width;
    }

    public PolylineOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /**
     * Returns the color of this polyline.
     */
    public int getColor() {
        return color;
    }

    public PolylineOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns whether this polyline is visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns whether the polyline is clickable.
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * Returns whether the polyline is geodesic.
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // NB:  These writes must happen in the same order that PolylineOptionsCreator reads them.
        dest.writeTypedList(getPoints());
        dest.writeFloat(getWidth());
        dest.writeInt(getColor());
        dest.writeFloat(getZIndex());
        // Each boolean takes one byte, 1 or 0. The reader treats only 1 as true.
        dest.writeByte((byte) (isVisible() ? 1 : 0));
        // The tag sits between visible and geodesic. PolylineOptionsCreator reads it at exactly
        // this point.
        dest.writeString(tag);
        dest.writeByte((byte) (isGeodesic() ? 1 : 0));
        dest.writeByte((byte) (isClickable() ? 1 : 0));
    }
}
