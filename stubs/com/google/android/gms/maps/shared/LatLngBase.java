// Stand-in shared by the two map SDKs' LatLng (Google Maps' model.LatLng and the second SDK's
// com.teltevo.map.f, both with obfuscated fields): a = latitude, b = longitude.
package com.google.android.gms.maps.shared;

public abstract class LatLngBase {
    public final double a;
    public final double b;

    protected LatLngBase(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }

    /** The longitude wrapped to -180..180, as Google Maps' LatLng keeps it. */
    protected static double wrap(double longitude) {
        return (-180.0 <= longitude && longitude < 180.0) ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((LatLngBase) other).a == a
                && ((LatLngBase) other).b == b;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(a) * 31 + Double.hashCode(b);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + a + "," + b + ")";
    }
}
