// Stand-in for both map SDKs' CameraUpdate, as their CameraUpdateFactory (gms maps.b, com.a.a.b.e)
// makes it: a change of the camera that the map's a(CameraUpdate) applies.
package com.google.android.gms.maps.shared;

public final class CameraUpdate<P extends LatLngBase> {
    private final P m_tTarget;
    private final float m_nZoom;
    private final float m_nZoomBy;
    private final float m_nScrollX;
    private final float m_nScrollY;

    public CameraUpdate(P target, float zoom, float zoomBy, float scrollX, float scrollY) {
        m_tTarget = target;
        m_nZoom = zoom;
        m_nZoomBy = zoomBy;
        m_nScrollX = scrollX;
        m_nScrollY = scrollY;
    }

    CameraPosition<P> applyTo(CameraPosition<P> camera, Projection<P> projection) {
        if (m_tTarget != null) {
            return new CameraPosition<>(m_tTarget, m_nZoom);
        }
        P target = camera.a;
        if (m_nScrollX != 0f || m_nScrollY != 0f) {
            double[] center = projection.toScreenLocation(target);
            target = projection.fromScreen(center[0] + m_nScrollX, center[1] + m_nScrollY);
        }
        return new CameraPosition<>(target, camera.b + m_nZoomBy);
    }
}
