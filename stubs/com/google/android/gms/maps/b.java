// Stand-in for Google Play services' CameraUpdateFactory (obfuscated com.google.android.gms.maps.b):
// a(dx, dy) = scrollBy (pixels), a(LatLng, zoom) = newLatLngZoom, a() = zoomIn, b() = zoomOut. The
// CameraUpdate is the one shared with the second SDK (shared.CameraUpdate).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.shared.CameraUpdate;

public final class b {
    private b() {
    }

    public static CameraUpdate<LatLng> a(float xPixel, float yPixel) {
        return new CameraUpdate<>(null, 0f, 0f, xPixel, yPixel);
    }

    public static CameraUpdate<LatLng> a(LatLng target, float zoom) {
        return new CameraUpdate<>(target, zoom, 0f, 0f, 0f);
    }

    public static CameraUpdate<LatLng> a() {
        return new CameraUpdate<>(null, 0f, 1f, 0f, 0f);
    }

    public static CameraUpdate<LatLng> b() {
        return new CameraUpdate<>(null, 0f, -1f, 0f, 0f);
    }
}
