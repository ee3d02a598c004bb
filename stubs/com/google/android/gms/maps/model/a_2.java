// Stand-in for Google Play services' BitmapDescriptor (obfuscated com.google.android.gms.maps.model.a,
// written a_2 in this source): what the icon was made from (shared.IconBase), as
// BitmapDescriptorFactory (model.b) was given it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.shared.IconBase;

public final class a_2 extends IconBase {
    a_2(int resourceId, Bitmap bitmap, float hue) {
        super(resourceId, bitmap, hue);
    }
}
