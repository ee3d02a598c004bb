// Stand-in for Google Play services' PolylineOptions (obfuscated com.google.android.gms.maps.model.k):
// a(float) = width, b(float) = zIndex here; a(int) = color, a(LatLng) = add, a(Iterable) = addAll in
// shared.PolylineOptionsBase. Setters change and return this.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.PolylineOptionsBase;

public final class k extends PolylineOptionsBase<LatLng, k> {
    public k a(float width) {
        m_nWidth = width;
        return this;
    }

    public k b(float zIndex) {
        m_nZIndex = zIndex;
        return this;
    }
}
