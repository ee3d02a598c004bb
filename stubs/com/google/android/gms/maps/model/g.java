// Stand-in for Google Play services' Marker (obfuscated com.google.android.gms.maps.model.g), as the
// map stand-in (gms.maps.c) adds it from MarkerOptions (model.h). Members as the app calls them:
// a() remove, b() getPosition, d() hideInfoWindow here; c() showInfoWindow, a(boolean) setVisible,
// a(a_2) setIcon, a(LatLng) setPosition and the getters in shared.MarkerBase.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.shared.MarkerBase;

public final class g extends MarkerBase<LatLng, a_2, g> {
    public g(h options, c map) {
        super(options, map);
    }

    public void a() {
        m_tMap.removeMarker(this);
    }

    public LatLng b() {
        return m_tPosition;
    }

    public void d() {
        m_tMap.hideInfoWindow(this);
    }
}
