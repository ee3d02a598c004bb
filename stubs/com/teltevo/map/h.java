// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its Marker (obfuscated com.teltevo.map.h), as the map (com.a.a.b.a_2) adds it: a() getPosition,
// a(f) setPosition, a(a) setIcon, a(boolean) setVisible, b() hideInfoWindow, c() showInfoWindow,
// d() remove. The getters read back what the marker holds.
package com.teltevo.map;

import android.view.View;

import com.a.a.b.a_2;

public final class h {
    private final a_2 m_tMap;
    private f m_tPosition;
    private a m_tIcon;
    private final String m_tTitle;
    private final float m_nAnchorU;
    private final float m_nAnchorV;
    private final float m_nZIndex;
    private final boolean m_bDraggable;
    private boolean m_bVisible;
    private View m_tInfoWindow;

    public h(i options, a_2 map) {
        m_tMap = map;
        m_tPosition = options.m_tPosition;
        m_tIcon = options.m_tIcon;
        m_tTitle = options.m_tTitle;
        m_nAnchorU = options.m_nAnchorU;
        m_nAnchorV = options.m_nAnchorV;
        m_nZIndex = options.m_nZIndex;
        m_bDraggable = options.m_bDraggable;
        m_bVisible = options.m_bVisible;
    }

    public f a() {
        return m_tPosition;
    }

    public void a(f position) {
        m_tPosition = position;
    }

    public void a(a icon) {
        m_tIcon = icon;
    }

    public void a(boolean visible) {
        m_bVisible = visible;
        if (!visible) {
            m_tMap.hideInfoWindow(this);
        }
    }

    public void b() {
        m_tMap.hideInfoWindow(this);
    }

    public void c() {
        m_tMap.showInfoWindow(this);
    }

    public void d() {
        m_tMap.removeMarker(this);
    }

    public a getIcon() {
        return m_tIcon;
    }

    public String getTitle() {
        return m_tTitle;
    }

    public float getAnchorU() {
        return m_nAnchorU;
    }

    public float getAnchorV() {
        return m_nAnchorV;
    }

    public float getZIndex() {
        return m_nZIndex;
    }

    public boolean isDraggable() {
        return m_bDraggable;
    }

    public boolean isVisible() {
        return m_bVisible;
    }

    public View getInfoWindow() {
        return m_tInfoWindow;
    }

    public void setInfoWindow(View infoWindow) {
        m_tInfoWindow = infoWindow;
    }
}
