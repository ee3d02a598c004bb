/*
 * Collects a ground overlay's settings through chained setters, each returning this same instance,
 * and writes them to a Parcel in one fixed sequence. No setter checks its argument, so nulls are
 * written as given.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a ground overlay. Written in the order GroundOverlayCreator reads: position, image,
 * title, snippet, anchor, draggable, visible, flat, tag, transparency, image list.
 */
public final class GroundOverlayOptions implements Parcelable {

    public static final GroundOverlayCreator CREATOR = new GroundOverlayCreator();

    /**
     * Package-private with no setter here, so only code in this package sets the tag; otherwise it
     * is written as null.
     */
    String tag;
    private LatLng position;
    private ImageInfo image;
    private String title;
    private String snippet;
    /**
     * The anchor starts at 0.5, 0.5 until setAnchor replaces both values together.
     */
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private boolean draggable;
    /**
     * Visible by default; draggable and flat start false and transparency starts at 0.
     */
    private boolean visible = true;
    private boolean flat;
    private float transparency;
    private List<ImageInfo> images = new ArrayList<>();

    public GroundOverlayOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public GroundOverlayOptions setImage(ImageInfo image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public GroundOverlayOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public GroundOverlayOptions setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public GroundOverlayOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public GroundOverlayOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public GroundOverlayOptions setTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions setImages(List<ImageInfo> images) {
        // The list is kept by reference, not copied, so later changes to the caller's list appear
        // in the next writeToParcel.
        this.images = images;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeParcelable(image, flags);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeFloat(anchorU);
        dest.writeFloat(anchorV);
        // Each boolean goes as one byte, 1 or 0, so the reader must decode a byte per flag in this
        // same order.
        dest.writeByte((byte) (draggable ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (flat ? 1 : 0));
        // The tag sits between flat and transparency; moving any write here without moving the
        // matching read in GroundOverlayCreator shifts every later field.
        dest.writeString(tag);
        dest.writeFloat(transparency);
        dest.writeTypedList(images);
    }
}
