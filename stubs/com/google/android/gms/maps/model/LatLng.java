// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (obfuscated fields, kept
// in shared.LatLngBase): a = latitude (clamped to -90..90), b = longitude (wrapped to -180..180).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.LatLngBase;

public final class LatLng extends LatLngBase {
    public LatLng(double latitude, double longitude) {
        super(Math.max(-90.0, Math.min(90.0, latitude)), wrap(longitude));
    }
}
