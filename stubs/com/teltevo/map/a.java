// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its BitmapDescriptor (obfuscated com.teltevo.map.a). Nothing is drawn, so it keeps what the icon was
// made from: a resource id, a bitmap, or a default-marker hue (NaN for the plain default marker).
package com.teltevo.map;

import android.graphics.Bitmap;

public final class a {
    public final int resourceId;
    public final Bitmap bitmap;
    public final float hue;

    a(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
