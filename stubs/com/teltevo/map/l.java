// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its PolylineOptions (obfuscated com.teltevo.map.l): a(int) color, a(float) zIndex, b(float) width,
// a(f) add, a(Iterable) addAll. Setters change and return this.
package com.teltevo.map;

import java.util.ArrayList;
import java.util.List;

public final class l {
    final List<f> m_tPoints = new ArrayList<>();
    int m_nColor = 0xff000000;
    float m_nZIndex;
    float m_nWidth = 10.0f;

    public l a(int color) {
        m_nColor = color;
        return this;
    }

    public l a(float zIndex) {
        m_nZIndex = zIndex;
        return this;
    }

    public l b(float width) {
        m_nWidth = width;
        return this;
    }

    public l a(f point) {
        m_tPoints.add(point);
        return this;
    }

    public l a(Iterable<f> points) {
        for (f point : points) {
            m_tPoints.add(point);
        }
        return this;
    }
}
