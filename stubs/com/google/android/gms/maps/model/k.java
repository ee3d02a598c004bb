// Stand-in for Google Play services' PolylineOptions (obfuscated com.google.android.gms.maps.model.k):
// a(float) = width, a(int) = color, b(float) = zIndex, a(LatLng) = add, a(Iterable) = addAll.
// Setters change and return this.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class k {
    final List<LatLng> m_tPoints = new ArrayList<>();
    float m_nWidth = 10.0f;
    int m_nColor = 0xff000000;
    float m_nZIndex;

    public k a(float width) {
        m_nWidth = width;
        return this;
    }

    public k a(int color) {
        m_nColor = color;
        return this;
    }

    public k b(float zIndex) {
        m_nZIndex = zIndex;
        return this;
    }

    public k a(LatLng point) {
        m_tPoints.add(point);
        return this;
    }

    public k a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            m_tPoints.add(point);
        }
        return this;
    }
}
