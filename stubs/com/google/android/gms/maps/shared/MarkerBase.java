// Stand-in shared by the two map SDKs' Marker (Google Maps' model.g and the second SDK's
// com.teltevo.map.h), as their map adds it from its MarkerOptions: c() showInfoWindow, a(boolean)
// setVisible, a(icon) setIcon, a(LatLng) setPosition; each SDK names getPosition, hideInfoWindow and
// remove itself. The getters read back what the marker holds.
package com.google.android.gms.maps.shared;

import android.view.View;

public abstract class MarkerBase<P extends LatLngBase, I extends IconBase, M extends MarkerBase<P, I, M>> {
    protected final MapBase<P, M, ?, ?> m_tMap;
    protected P m_tPosition;
    private I m_tIcon;
    private final String m_tTitle;
    private final String m_tSnippet;
    private final float m_nAnchorU;
    private final float m_nAnchorV;
    private final float m_nZIndex;
    private final boolean m_bDraggable;
    private boolean m_bVisible;
    private View m_tInfoWindow;

    protected MarkerBase(MarkerOptionsBase<P, I, ?> options, MapBase<P, M, ?, ?> map) {
        m_tMap = map;
        m_tPosition = options.m_tPosition;
        m_tIcon = options.m_tIcon;
        m_tTitle = options.m_tTitle;
        m_tSnippet = options.m_tSnippet;
        m_nAnchorU = options.m_nAnchorU;
        m_nAnchorV = options.m_nAnchorV;
        m_nZIndex = options.m_nZIndex;
        m_bDraggable = options.m_bDraggable;
        m_bVisible = options.m_bVisible;
    }

    @SuppressWarnings("unchecked")
    protected M self() {
        return (M) this;
    }

    public void c() {
        m_tMap.showInfoWindow(self());
    }

    public void a(boolean visible) {
        m_bVisible = visible;
        if (!visible) {
            m_tMap.hideInfoWindow(self());
        }
    }

    public void a(I icon) {
        m_tIcon = icon;
    }

    public void a(P position) {
        m_tPosition = position;
    }

    public I getIcon() {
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
