// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its CameraUpdate, as CameraUpdateFactory (com.a.a.b.e) makes it and the map's a(CameraUpdate) applies it.
package com.a.a.b;

import com.teltevo.map.f;

public final class CameraUpdate {
    private final f m_tTarget;
    private final float m_nZoom;
    private final float m_nZoomBy;
    private final float m_nScrollX;
    private final float m_nScrollY;

    CameraUpdate(f target, float zoom, float zoomBy, float scrollX, float scrollY) {
        m_tTarget = target;
        m_nZoom = zoom;
        m_nZoomBy = zoomBy;
        m_nScrollX = scrollX;
        m_nScrollY = scrollY;
    }

    CameraPosition applyTo(CameraPosition camera, Projection projection) {
        if (m_tTarget != null) {
            return new CameraPosition(m_tTarget, m_nZoom);
        }
        f target = camera.a;
        if (m_nScrollX != 0f || m_nScrollY != 0f) {
            double[] center = projection.toScreenLocation(target);
            target = projection.fromScreen(center[0] + m_nScrollX, center[1] + m_nScrollY);
        }
        return new CameraPosition(target, camera.b + m_nZoomBy);
    }
}
