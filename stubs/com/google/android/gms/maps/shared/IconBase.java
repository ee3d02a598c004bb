// Stand-in shared by the two map SDKs' BitmapDescriptor (Google Maps' model.a_2 and the second SDK's
// com.teltevo.map.a). Nothing is drawn, so it keeps what the icon was made from: a resource id, a
// bitmap, or a default-marker hue (NaN for the plain default marker).
package com.google.android.gms.maps.shared;

import android.graphics.Bitmap;

public abstract class IconBase {
    public final int resourceId;
    public final Bitmap bitmap;
    public final float hue;

    protected IconBase(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
