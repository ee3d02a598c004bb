// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its CameraPosition as the map's a() returns it: a = target, b = zoom.
package com.a.a.b;

import com.teltevo.map.f;

public final class CameraPosition {
    public final f a;
    public final float b;

    public CameraPosition(f target, float zoom) {
        a = target;
        b = zoom;
    }
}
