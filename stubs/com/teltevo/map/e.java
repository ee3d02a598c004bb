// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its CircleOptions (obfuscated com.teltevo.map.e): a(int) strokeColor, a(double) radius, a(f) center.
package com.teltevo.map;

public final class e {
    f m_tCenter;
    double m_nRadius;
    int m_nStrokeColor = 0xff000000;

    public e a(int strokeColor) {
        m_nStrokeColor = strokeColor;
        return this;
    }

    public e a(double radius) {
        m_nRadius = radius;
        return this;
    }

    public e a(f center) {
        m_tCenter = center;
        return this;
    }
}
