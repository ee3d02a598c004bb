// Stand-in for Google Play services' com.google.android.gms.location.places.Place (obfuscated
// members): a() = getAddress(), b() = getLatLng().
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final CharSequence m_tAddress;
    private final LatLng m_tLatLng;

    public Place(CharSequence address, LatLng latLng) {
        m_tAddress = address;
        m_tLatLng = latLng;
    }

    public CharSequence a() {
        return m_tAddress;
    }

    public LatLng b() {
        return m_tLatLng;
    }
}
