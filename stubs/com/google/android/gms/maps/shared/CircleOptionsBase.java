// Stand-in shared by the two map SDKs' CircleOptions (Google Maps' model.f and the second SDK's
// com.teltevo.map.e): a(double) = radius in metres, a(int) = strokeColor (taken, not drawn), a(LatLng) = center.
// Setters change and return this.
package com.google.android.gms.maps.shared;

public abstract class CircleOptionsBase<P extends LatLngBase, T extends CircleOptionsBase<P, T>> {
    P m_tCenter;
    double m_nRadius;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T a(double radius) {
        m_nRadius = radius;
        return self();
    }

    public T a(int strokeColor) {
        return self();
    }

    public T a(P center) {
        m_tCenter = center;
        return self();
    }
}
