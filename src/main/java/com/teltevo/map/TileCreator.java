/*
 * Reads a Tile in the layout Tile.writeToParcel writes, namely width, height and zoom ints
 * followed by the byte array, and builds it through the package-private four-argument constructor.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

class TileCreator  implements Parcelable.Creator {
    public Tile read(Parcel parcel) {
        int width = parcel.readInt();
        int height = parcel.readInt();
        int zoom = parcel.readInt();
        byte[] data = parcel.createByteArray();
        return new Tile(width, height, zoom, data);
    }

    public Tile[] createArray(int size) {
        return new Tile[size];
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
