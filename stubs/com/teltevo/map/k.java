// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Polyline (obfuscated com.teltevo.map.k), as the map (com.a.a.b.a_2) adds it: a(boolean)
// setVisible here; b() getPoints, a() remove in shared.PolylineBase.
package com.teltevo.map;

import com.google.android.gms.maps.shared.PolylineBase;

import java.util.Collection;

public final class k extends PolylineBase<f> {
    public k(l options, Collection<k> owner) {
        super(options, owner);
    }

    public void a(boolean visible) {
        m_bVisible = visible;
    }
}
