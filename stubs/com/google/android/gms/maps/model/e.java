// Stand-in for Google Play services' Circle (obfuscated com.google.android.gms.maps.model.e), as the
// map stand-in (gms.maps.c) adds it; shared.CircleBase has its members: a(LatLng) = setCenter,
// a(double) = setRadius, a() = remove.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.CircleBase;

import java.util.Collection;

public final class e extends CircleBase<LatLng> {
    public e(f options, Collection<e> owner) {
        super(options, owner);
    }
}
