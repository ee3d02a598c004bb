// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Circle (obfuscated com.teltevo.map.d), as the map (com.a.a.b.a_2) adds it; shared.CircleBase has
// its members: a(f) setCenter, a(double) setRadius, a() remove.
package com.teltevo.map;

import com.google.android.gms.maps.shared.CircleBase;

import java.util.Collection;

public final class d extends CircleBase<f> {
    public d(e options, Collection<d> owner) {
        super(options, owner);
    }
}
