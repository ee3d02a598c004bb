// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its PolylineOptions (obfuscated com.teltevo.map.l): a(float) zIndex, b(float) width here; a(int)
// color, a(f) add, a(Iterable) addAll in shared.PolylineOptionsBase. Setters change and return this.
package com.teltevo.map;

import com.google.android.gms.maps.shared.PolylineOptionsBase;

public final class l extends PolylineOptionsBase<f, l> {
    public l a(float zIndex) {
        m_nZIndex = zIndex;
        return this;
    }

    public l b(float width) {
        m_nWidth = width;
        return this;
    }
}
