/*
 * Holds a tile's size, zoom level and image bytes, and writes them to a parcel as three ints
 * followed by a byte array, the layout TileCreator reads back.
 */
package com.teltevo.map;

import android.os.Parcel;
import android.os.Parcelable;

public final class Tile implements Parcelable {

    public static final TileCreator CREATOR = new TileCreator();
    private final int width;
    private final int height;
    private final int zoom;
    /** Tile image bytes. */
    public final byte[] data;

    Tile(int major, int minor, int zoom, byte[] data) {
        width = major;
        height = minor;
        this.zoom = zoom;
        this.data = data;
    }

    /** Creates a new tile with the given image bytes. */
    public Tile(int major, int zoom, byte[] data) {
        // This public form fixes width at 1 and stores major as the height.
        this(1, major, zoom, data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(zoom);
        dest.writeByteArray(data);
    }

}
