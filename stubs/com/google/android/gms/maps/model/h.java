// Stand-in for Google Play services' MarkerOptions (obfuscated com.google.android.gms.maps.model.h).
// Setters change this object and return it: a(LatLng) position, a(a_2) icon, a(String) title,
// a(float,float) anchor, a(float) zIndex, a(boolean) draggable, b(boolean) visible (these in
// shared.MarkerOptionsBase), b(String) snippet, c(boolean) flat, b(float) rotation, c(float) alpha.
// Getters: a() position, b() title, c() snippet, d() icon, f()/e() anchor u/v, g() draggable,
// h() visible, i() flat, j() rotation, m() alpha, n() zIndex.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.MarkerOptionsBase;

public final class h extends MarkerOptionsBase<LatLng, a_2, h> {
    private boolean m_bFlat;
    private float m_nRotation;
    private float m_nAlpha = 1.0f;

    public h b(String snippet) {
        m_tSnippet = snippet;
        return this;
    }

    public h c(boolean flat) {
        m_bFlat = flat;
        return this;
    }

    public h b(float rotation) {
        m_nRotation = rotation;
        return this;
    }

    public h c(float alpha) {
        m_nAlpha = alpha;
        return this;
    }

    public LatLng a() {
        return m_tPosition;
    }

    public String b() {
        return m_tTitle;
    }

    public String c() {
        return m_tSnippet;
    }

    public a_2 d() {
        return m_tIcon;
    }

    public float e() {
        return m_nAnchorV;
    }

    public float f() {
        return m_nAnchorU;
    }

    public boolean g() {
        return m_bDraggable;
    }

    public boolean h() {
        return m_bVisible;
    }

    public boolean i() {
        return m_bFlat;
    }

    public float j() {
        return m_nRotation;
    }

    public float m() {
        return m_nAlpha;
    }

    public float n() {
        return m_nZIndex;
    }
}
