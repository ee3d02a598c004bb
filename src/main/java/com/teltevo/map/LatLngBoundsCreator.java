/*
 * Writes and reads LatLngBounds as a version int followed by southwest and northeast LatLng
 * parcelables, keeping write and read symmetric.
 */
package com.teltevo.map;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.geo.sdk.util.ErrorReporter;

class LatLngBoundsCreator implements Parcelable.Creator {
    static void write(LatLngBounds obj, Parcel out, int flags) {
        out.writeInt(obj.getVersionCode());
        out.writeParcelable(obj.southwest, flags);
        out.writeParcelable(obj.northeast, flags);
    }

    public LatLngBounds read(Parcel p) {
        int ver = p.readInt();
        LatLng sw = null;
        LatLng ne;
        try {
            sw = p.readParcelable(LatLngBounds.class.getClassLoader());
            ne = p.readParcelable(LatLngBounds.class.getClassLoader());
        } catch (BadParcelableException bpe) {
            String logTagP = "LatLngBoundsCreator";
            String msg = "createFromParcel";
            ErrorReporter.report(bpe, logTagP, msg);
            ne = null;
        }
        LatLngBounds bounds = new LatLngBounds(ver, sw, ne);
        return bounds;
    }

    public LatLngBounds[] createArray(int size) {
        return new LatLngBounds[size];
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
