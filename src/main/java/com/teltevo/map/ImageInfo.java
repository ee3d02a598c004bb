package com.teltevo.map;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a ground overlay with its size. Written bitmap, width, height: the order
 * ImageInfoCreator reads.
 */
public final class ImageInfo implements Parcelable {

    public static final ImageInfoCreator CREATOR = new ImageInfoCreator();

    public Bitmap bitmap;
    public int width;
    public int height;

    public ImageInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
