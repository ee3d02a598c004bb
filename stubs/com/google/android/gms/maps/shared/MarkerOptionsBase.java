// Stand-in shared by the two map SDKs' MarkerOptions (Google Maps' model.h and the second SDK's
// com.teltevo.map.i). Setters change this object and return it: a(LatLng) position, a(icon) icon,
// a(String) title, a(float,float) anchor, a(float) zIndex, a(boolean) draggable, b(boolean) visible.
package com.google.android.gms.maps.shared;

public abstract class MarkerOptionsBase<P extends LatLngBase, I extends IconBase,
        T extends MarkerOptionsBase<P, I, T>> {
    protected P m_tPosition;
    protected I m_tIcon;
    protected String m_tTitle;
    protected String m_tSnippet;
    protected float m_nAnchorU = 0.5f;
    protected float m_nAnchorV = 1.0f;
    protected float m_nZIndex;
    protected boolean m_bDraggable;
    protected boolean m_bVisible = true;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T a(P position) {
        m_tPosition = position;
        return self();
    }

    public T a(I icon) {
        m_tIcon = icon;
        return self();
    }

    public T a(String title) {
        m_tTitle = title;
        return self();
    }

    public T a(float u, float v) {
        m_nAnchorU = u;
        m_nAnchorV = v;
        return self();
    }

    public T a(float zIndex) {
        m_nZIndex = zIndex;
        return self();
    }

    public T a(boolean draggable) {
        m_bDraggable = draggable;
        return self();
    }

    public T b(boolean visible) {
        m_bVisible = visible;
        return self();
    }
}
