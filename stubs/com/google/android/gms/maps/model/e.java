// Stand-in for Google Play services' Circle (obfuscated com.google.android.gms.maps.model.e), as the
// map stand-in (gms.maps.c) adds it: a(LatLng) = setCenter, a(double) = setRadius, a() = remove.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class e {
    private final Collection<e> m_tOwner;
    private LatLng m_tCenter;
    private double m_nRadius;
    private final int m_nStrokeColor;

    public e(f options, Collection<e> owner) {
        m_tCenter = options.m_tCenter;
        m_nRadius = options.m_nRadius;
        m_nStrokeColor = options.m_nStrokeColor;
        m_tOwner = owner;
    }

    public void a(LatLng center) {
        m_tCenter = center;
    }

    public void a(double radius) {
        m_nRadius = radius;
    }

    public void a() {
        m_tOwner.remove(this);
    }

    public LatLng getCenter() {
        return m_tCenter;
    }

    public double getRadius() {
        return m_nRadius;
    }

    public int getStrokeColor() {
        return m_nStrokeColor;
    }
}
