/*
 * Rebuilds an ImageInfo from a parcel holding a Bitmap parcelable followed by width and height
 * ints. The object is created with a null argument and its fields are filled in afterward.
 */
package com.teltevo.map;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

class ImageInfoCreator implements Parcelable.Creator{
    public ImageInfo read(Parcel parcel) {
        final ImageInfo result = new ImageInfo(null);
        result.bitmap = (Bitmap) parcel.readParcelable(ImageInfo.class.getClassLoader());
        result.width = parcel.readInt();
        result.height = parcel.readInt();

        return result;
    }

    public ImageInfo[] createArray(int size) {
        return new ImageInfo[size];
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
