// Stand-in for Google Play services' Polyline (obfuscated com.google.android.gms.maps.model.j), as the
// map stand-in (gms.maps.c) adds it from PolylineOptions (model.k): a(boolean) = setClickable (only
// clickable polylines reach the polyline-click listener), b(boolean) = setVisible; b() = getPoints and
// a() = remove are in shared.PolylineBase.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.PolylineBase;

import java.util.Collection;

public final class j extends PolylineBase<LatLng> {
    public j(k options, Collection<j> owner) {
        super(options, owner);
    }

    public void a(boolean clickable) {
        m_bClickable = clickable;
    }

    public void b(boolean visible) {
        m_bVisible = visible;
    }
}
