/*
 * Rebuilds a GroundOverlayOptions by reading a parcel field by field in a fixed order, which the
 * writer must match. The order is position, image, title, snippet, two anchor floats, three flag
 * bytes, tag and transparency, then a typed list of further images.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

class GroundOverlayCreator  implements Parcelable.Creator {
    public GroundOverlayOptions read(Parcel in) {
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();

        groundOverlayOptions.setPosition((LatLng) in.readParcelable(LatLng.class.getClassLoader()));
        groundOverlayOptions.setImage((ImageInfo) in.readParcelable(ImageInfo.class.getClassLoader()));
        groundOverlayOptions.setTitle(in.readString());
        groundOverlayOptions.setSnippet(in.readString());
        // Arguments are evaluated left to right, so the first float becomes the first anchor
        // coordinate.
        groundOverlayOptions.setAnchor(in.readFloat(), in.readFloat());

        // Only a byte of 1 means true; any other value reads as false.
        groundOverlayOptions.setDraggable(in.readByte() == 1);
        groundOverlayOptions.setVisible(in.readByte() == 1);
        groundOverlayOptions.setFlat(in.readByte() == 1);

        groundOverlayOptions.tag = in.readString();

        groundOverlayOptions.setTransparency(in.readFloat());

        groundOverlayOptions.setImages(in.createTypedArrayList(ImageInfo.CREATOR));

        return groundOverlayOptions;
    }

    public GroundOverlayOptions[] createArray(int size) {
        return new GroundOverlayOptions[size];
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
