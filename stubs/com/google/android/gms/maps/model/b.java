// Stand-in for Google Play services' BitmapDescriptorFactory (obfuscated
// com.google.android.gms.maps.model.b): a(int) = fromResource, a(Bitmap) = fromBitmap,
// a(float) = defaultMarker(hue), a() = defaultMarker().
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works without any maps initialization, unlike Google Maps, whose factory throws until the maps
 * SDK is initialized.
 */
public final class b {
    private b() {
    }

    public static a_2 a(int resourceId) {
        return new a_2(resourceId, null, Float.NaN);
    }

    public static a_2 a(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("null bitmap");
        }
        return new a_2(0, bitmap, Float.NaN);
    }

    public static a_2 a(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360)");
        }
        return new a_2(0, null, hue);
    }

    public static a_2 a() {
        return new a_2(0, null, Float.NaN);
    }
}
