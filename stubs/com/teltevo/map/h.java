// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Marker (obfuscated com.teltevo.map.h), as the map (com.a.a.b.a_2) adds it: a() getPosition,
// b() hideInfoWindow, d() remove here; a(f) setPosition, a(a) setIcon, a(boolean) setVisible,
// c() showInfoWindow and the getters in shared.MarkerBase.
package com.teltevo.map;

import com.a.a.b.a_2;
import com.google.android.gms.maps.shared.MarkerBase;

public final class h extends MarkerBase<f, a, h> {
    public h(i options, a_2 map) {
        super(options, map);
    }

    public f a() {
        return m_tPosition;
    }

    public void b() {
        m_tMap.hideInfoWindow(this);
    }

    public void d() {
        m_tMap.removeMarker(this);
    }
}
