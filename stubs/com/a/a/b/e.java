// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model), its
// CameraUpdateFactory (obfuscated com.a.a.b.e): a(f, zoom) = newLatLngZoom, a(dx, dy) = scrollBy
// (pixels), a() = zoomIn, b() = zoomOut. The CameraUpdate is the one shared with Google Maps
// (shared.CameraUpdate).
package com.a.a.b;

import com.google.android.gms.maps.shared.CameraUpdate;
import com.teltevo.map.f;

public final class e {
    private e() {
    }

    public static CameraUpdate<f> a(f target, float zoom) {
        return new CameraUpdate<>(target, zoom, 0f, 0f, 0f);
    }

    public static CameraUpdate<f> a(float xPixel, float yPixel) {
        return new CameraUpdate<>(null, 0f, 0f, xPixel, yPixel);
    }

    public static CameraUpdate<f> a() {
        return new CameraUpdate<>(null, 0f, 1f, 0f, 0f);
    }

    public static CameraUpdate<f> b() {
        return new CameraUpdate<>(null, 0f, -1f, 0f, 0f);
    }
}
