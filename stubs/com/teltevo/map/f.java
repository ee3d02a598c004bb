// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its LatLng (obfuscated com.teltevo.map.f, fields in shared.LatLngBase): a = latitude, b = longitude.
package com.teltevo.map;

import com.google.android.gms.maps.shared.LatLngBase;

public final class f extends LatLngBase {
    public f(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
