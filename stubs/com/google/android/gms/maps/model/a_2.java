// Stand-in for Google Play services' BitmapDescriptor (obfuscated
// com.google.android.gms.maps.model.a, written a_2 in this source). Nothing is drawn here, so it
// keeps what the icon was made from: a resource id, a bitmap, or a default marker hue
// (NaN for the plain default marker), as BitmapDescriptorFactory (model.b) was given it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class a_2 {
    public final int resourceId;
    public final Bitmap bitmap;
    public final float hue;

    a_2(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
