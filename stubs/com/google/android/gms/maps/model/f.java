// Stand-in for Google Play services' CircleOptions (obfuscated com.google.android.gms.maps.model.f):
// a(double) = radius in metres, a(int) = strokeColor, a(LatLng) = center. Setters change and return this.
package com.google.android.gms.maps.model;

public final class f {
    LatLng m_tCenter;
    double m_nRadius;
    int m_nStrokeColor = 0xff000000;

    public f a(double radius) {
        m_nRadius = radius;
        return this;
    }

    public f a(int strokeColor) {
        m_nStrokeColor = strokeColor;
        return this;
    }

    public f a(LatLng center) {
        m_tCenter = center;
        return this;
    }
}
