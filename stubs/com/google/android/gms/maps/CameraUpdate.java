// Stand-in for Google Play services' CameraUpdate, as CameraUpdateFactory (maps.b) makes it: a change
// of the camera that GoogleMap.a(CameraUpdate) applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng m_tTarget;
    private final float m_nZoom;
    private final float m_nZoomBy;
    private final float m_nScrollX;
    private final float m_nScrollY;

    CameraUpdate(LatLng target, float zoom, float zoomBy, float scrollX, float scrollY) {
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
        LatLng target = camera.a;
        if (m_nScrollX != 0f || m_nScrollY != 0f) {
            double[] center = projection.toScreenLocation(target);
            target = projection.fromScreen(center[0] + m_nScrollX, center[1] + m_nScrollY);
        }
        return new CameraPosition(target, camera.b + m_nZoomBy);
    }
}
