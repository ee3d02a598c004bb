// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its BitmapDescriptor (obfuscated com.teltevo.map.a): what the icon was made from (shared.IconBase).
package com.teltevo.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.shared.IconBase;

public final class a extends IconBase {
    a(int resourceId, Bitmap bitmap, float hue) {
        super(resourceId, bitmap, hue);
    }
}
