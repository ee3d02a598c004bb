// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its Projection as the map's d() returns it: a(Point) = fromScreenLocation. The Web Mercator
// arithmetic is the Google map stand-in's (com.google.android.gms.maps.Projection).
package com.a.a.b;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.teltevo.map.f;

public final class Projection {
    private final com.google.android.gms.maps.Projection m_tMercator;

    Projection(CameraPosition camera, float density, int width, int height) {
        m_tMercator = new com.google.android.gms.maps.Projection(new LatLng(camera.a.a, camera.a.b),
                camera.b, density, width, height, new int[4]);
    }

    public f a(Point point) {
        return fromScreen(point.x, point.y);
    }

    public f fromScreen(double x, double y) {
        LatLng position = m_tMercator.fromScreen(x, y);
        return new f(position.a, position.b);
    }

    public double[] toScreenLocation(f position) {
        return m_tMercator.toScreenLocation(new LatLng(position.a, position.b));
    }
}
