// Stand-in for Google Play services' CameraUpdateFactory (obfuscated com.google.android.gms.maps.b):
// a(dx, dy) = scrollBy (pixels), a(LatLng, zoom) = newLatLngZoom, a() = zoomIn, b() = zoomOut.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {
    private b() {
    }

    public static CameraUpdate a(float xPixel, float yPixel) {
        return new CameraUpdate(null, 0f, 0f, xPixel, yPixel);
    }

    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0f, 0f, 0f);
    }

    public static CameraUpdate a() {
        return new CameraUpdate(null, 0f, 1f, 0f, 0f);
    }

    public static CameraUpdate b() {
        return new CameraUpdate(null, 0f, -1f, 0f, 0f);
    }
}
