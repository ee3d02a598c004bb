// Stand-in shared by the two map SDKs' PolylineOptions (Google Maps' model.k and the second SDK's
// com.teltevo.map.l): a(int) = color, a(LatLng) = add, a(Iterable) = addAll; each SDK names its width
// and zIndex setters itself. Setters change and return this.
package com.google.android.gms.maps.shared;

import java.util.ArrayList;
import java.util.List;

public abstract class PolylineOptionsBase<P extends LatLngBase, T extends PolylineOptionsBase<P, T>> {
    final List<P> m_tPoints = new ArrayList<>();
    protected float m_nWidth = 10.0f;
    int m_nColor = 0xff000000;
    protected float m_nZIndex;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T a(int color) {
        m_nColor = color;
        return self();
    }

    public T a(P point) {
        m_tPoints.add(point);
        return self();
    }

    public T a(Iterable<P> points) {
        for (P point : points) {
            m_tPoints.add(point);
        }
        return self();
    }
}
