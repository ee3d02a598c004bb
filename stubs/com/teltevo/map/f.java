// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its LatLng (obfuscated com.teltevo.map.f): a = latitude, b = longitude.
package com.teltevo.map;

public final class f {
    public final double a;
    public final double b;

    public f(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f && ((f) other).a == a && ((f) other).b == b;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(a) * 31 + Double.hashCode(b);
    }
}
