// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its MarkerOptions (obfuscated com.teltevo.map.i). Setters change and return this: a(a) icon,
// a(f) position, a(String) title, a(boolean) draggable, b(boolean) visible, a(float) zIndex,
// a(float, float) anchor.
package com.teltevo.map;

public final class i {
    f m_tPosition;
    a m_tIcon;
    String m_tTitle;
    float m_nAnchorU = 0.5f;
    float m_nAnchorV = 1.0f;
    float m_nZIndex;
    boolean m_bDraggable;
    boolean m_bVisible = true;

    public i a(a icon) {
        m_tIcon = icon;
        return this;
    }

    public i a(f position) {
        m_tPosition = position;
        return this;
    }

    public i a(String title) {
        m_tTitle = title;
        return this;
    }

    public i a(boolean draggable) {
        m_bDraggable = draggable;
        return this;
    }

    public i b(boolean visible) {
        m_bVisible = visible;
        return this;
    }

    public i a(float zIndex) {
        m_nZIndex = zIndex;
        return this;
    }

    public i a(float u, float v) {
        m_nAnchorU = u;
        m_nAnchorV = v;
        return this;
    }
}
