// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Polyline (obfuscated com.teltevo.map.k), as the map (com.a.a.b.a_2) adds it: b() getPoints,
// a() remove, a(boolean) setVisible.
package com.teltevo.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class k {
    private final Collection<k> m_tOwner;
    private final List<f> m_tPoints;
    private final int m_nColor;
    private final float m_nZIndex;
    private final float m_nWidth;
    private boolean m_bVisible = true;

    public k(l options, Collection<k> owner) {
        m_tPoints = new ArrayList<>(options.m_tPoints);
        m_nColor = options.m_nColor;
        m_nZIndex = options.m_nZIndex;
        m_nWidth = options.m_nWidth;
        m_tOwner = owner;
    }

    public void a() {
        m_tOwner.remove(this);
    }

    public void a(boolean visible) {
        m_bVisible = visible;
    }

    public boolean isVisible() {
        return m_bVisible;
    }

    public List<f> b() {
        return new ArrayList<>(m_tPoints);
    }

    public int getColor() {
        return m_nColor;
    }

    public float getZIndex() {
        return m_nZIndex;
    }

    public float getWidth() {
        return m_nWidth;
    }
}
