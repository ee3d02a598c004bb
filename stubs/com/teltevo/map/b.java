// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its BitmapDescriptorFactory (obfuscated com.teltevo.map.b): a(int) fromResource, a(Bitmap)
// fromBitmap, a(float) defaultMarker(hue), a() defaultMarker().
package com.teltevo.map;

import android.graphics.Bitmap;

public final class b {
    private b() {
    }

    public static a a(int resourceId) {
        return new a(resourceId, null, Float.NaN);
    }

    public static a a(Bitmap bitmap) {
        return new a(0, bitmap, Float.NaN);
    }

    public static a a(float hue) {
        return new a(0, null, hue);
    }

    public static a a() {
        return new a(0, null, Float.NaN);
    }
}
