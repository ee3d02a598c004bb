// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Circle (obfuscated com.teltevo.map.d), as the map (com.a.a.b.a_2) adds it: a(f) setCenter,
// a(float) setRadius, a() remove.
package com.teltevo.map;

import java.util.Collection;

public final class d {
    private final Collection<d> m_tOwner;
    private f m_tCenter;
    private double m_nRadius;
    private final int m_nStrokeColor;

    public d(e options, Collection<d> owner) {
        m_tCenter = options.m_tCenter;
        m_nRadius = options.m_nRadius;
        m_nStrokeColor = options.m_nStrokeColor;
        m_tOwner = owner;
    }

    public void a(f center) {
        m_tCenter = center;
    }

    public void a(float radius) {
        m_nRadius = radius;
    }

    public void a() {
        m_tOwner.remove(this);
    }

    public f getCenter() {
        return m_tCenter;
    }

    public double getRadius() {
        return m_nRadius;
    }

    public int getStrokeColor() {
        return m_nStrokeColor;
    }
}
