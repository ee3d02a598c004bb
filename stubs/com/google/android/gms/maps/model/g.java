// Stand-in for Google Play services' Marker (obfuscated com.google.android.gms.maps.model.g), as the
// map stand-in (gms.maps.c) adds it from MarkerOptions (model.h). Members as the app calls them:
// a() remove, b() getPosition, c() showInfoWindow, d() hideInfoWindow, a(boolean) setVisible,
// a(a_2) setIcon, a(LatLng) setPosition. The getters below read back what the marker holds.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.c;

public final class g {
    private final c m_tMap;
    private LatLng m_tPosition;
    private a_2 m_tIcon;
    private final String m_tTitle;
    private final String m_tSnippet;
    private final float m_nAnchorU;
    private final float m_nAnchorV;
    private final float m_nZIndex;
    private final boolean m_bDraggable;
    private boolean m_bVisible;
    View m_tInfoWindow;

    public g(h options, c map) {
        m_tMap = map;
        m_tPosition = options.a();
        m_tIcon = options.d();
        m_tTitle = options.b();
        m_tSnippet = options.c();
        m_nAnchorU = options.f();
        m_nAnchorV = options.e();
        m_nZIndex = options.n();
        m_bDraggable = options.g();
        m_bVisible = options.h();
    }

    public void a() {
        m_tMap.removeMarker(this);
    }

    public LatLng b() {
        return m_tPosition;
    }

    public void c() {
        m_tMap.showInfoWindow(this);
    }

    public void d() {
        m_tMap.hideInfoWindow(this);
    }

    public void a(boolean visible) {
        m_bVisible = visible;
        if (!visible) {
            m_tMap.hideInfoWindow(this);
        }
    }

    public void a(a_2 icon) {
        m_tIcon = icon;
    }

    public void a(LatLng position) {
        m_tPosition = position;
    }

    public a_2 getIcon() {
        return m_tIcon;
    }

    public String getTitle() {
        return m_tTitle;
    }

    public String getSnippet() {
        return m_tSnippet;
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

    /** The info window view the map shows for this marker, or null while none is shown. */
    public View getInfoWindow() {
        return m_tInfoWindow;
    }

    public void setInfoWindow(View infoWindow) {
        m_tInfoWindow = infoWindow;
    }
}
