// Stand-in shared by the two map SDKs' Polyline (Google Maps' model.j and the second SDK's
// com.teltevo.map.k), as their map adds it: b() = getPoints, a() = remove; each SDK names its
// setVisible (and Google Maps its setClickable: only clickable polylines reach the polyline-click
// listener) itself.
package com.google.android.gms.maps.shared;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PolylineBase<P extends LatLngBase> {
    private final Collection<?> m_tOwner;
    private final List<P> m_tPoints;
    private final float m_nWidth;
    private final int m_nColor;
    private final float m_nZIndex;
    protected boolean m_bClickable;
    protected boolean m_bVisible = true;

    protected PolylineBase(PolylineOptionsBase<P, ?> options, Collection<?> owner) {
        m_tPoints = new ArrayList<>(options.m_tPoints);
        m_nWidth = options.m_nWidth;
        m_nColor = options.m_nColor;
        m_nZIndex = options.m_nZIndex;
        m_tOwner = owner;
    }

    public List<P> b() {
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
