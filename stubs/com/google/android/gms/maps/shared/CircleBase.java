// Stand-in shared by the two map SDKs' Circle (Google Maps' model.e and the second SDK's
// com.teltevo.map.d), as their map adds it: a(LatLng) = setCenter, a(double) = setRadius, a() = remove.
package com.google.android.gms.maps.shared;

import java.util.Collection;

public abstract class CircleBase<P extends LatLngBase> {
    private final Collection<?> m_tOwner;
    private P m_tCenter;
    private double m_nRadius;

    protected CircleBase(CircleOptionsBase<P, ?> options, Collection<?> owner) {
        m_tCenter = options.m_tCenter;
        m_nRadius = options.m_nRadius;
        m_tOwner = owner;
    }

    public void a(P center) {
        m_tCenter = center;
    }

    public void a(double radius) {
        m_nRadius = radius;
    }

    public void a() {
        m_tOwner.remove(this);
    }

    public P getCenter() {
        return m_tCenter;
    }

    public double getRadius() {
        return m_nRadius;
    }
}
