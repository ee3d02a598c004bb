// Stand-in for Google Play services' Polyline (obfuscated com.google.android.gms.maps.model.j), as the
// map stand-in (gms.maps.c) adds it from PolylineOptions (model.k): a(boolean) = setClickable (only
// clickable polylines reach the polyline-click listener), b(boolean) = setVisible, b() = getPoints,
// a() = remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class j {
    private final Collection<j> m_tOwner;
    private final List<LatLng> m_tPoints;
    private final float m_nWidth;
    private final int m_nColor;
    private final float m_nZIndex;
    private boolean m_bClickable;
    private boolean m_bVisible = true;

    public j(k options, Collection<j> owner) {
        m_tPoints = new ArrayList<>(options.m_tPoints);
        m_nWidth = options.m_nWidth;
        m_nColor = options.m_nColor;
        m_nZIndex = options.m_nZIndex;
        m_tOwner = owner;
    }

    public void a(boolean clickable) {
        m_bClickable = clickable;
    }

    public void b(boolean visible) {
        m_bVisible = visible;
    }

    public List<LatLng> b() {
        return new ArrayList<>(m_tPoints);
    }

    public void a() {
        m_tOwner.remove(this);
    }

    public boolean isClickable() {
        return m_bClickable;
    }

    public boolean isVisible() {
        return m_bVisible;
    }

    public float getWidth() {
        return m_nWidth;
    }

    public int getColor() {
        return m_nColor;
    }

    public float getZIndex() {
        return m_nZIndex;
    }
}
