// Stand-in for both map SDKs' Projection, as their map's d() returns it: a(Point) =
// fromScreenLocation. Web Mercator with 256 dp tiles around the camera target, which sits at the
// centre of the map view less its padding; toScreenLocation is the inverse (the map uses it to find
// what a tap hit).
package com.google.android.gms.maps.shared;

import android.graphics.Point;

import java.util.function.BiFunction;

public final class Projection<P extends LatLngBase> {
    private final BiFunction<Double, Double, P> m_tNewPosition;
    private final double m_nWorldSize;
    private final double m_nCenterX;
    private final double m_nCenterY;
    private final double m_nTargetX;
    private final double m_nTargetY;

    Projection(CameraPosition<P> camera, float density, int width, int height, int[] padding,
            BiFunction<Double, Double, P> newPosition) {
        m_tNewPosition = newPosition;
        m_nWorldSize = 256.0 * density * Math.pow(2.0, camera.b);
        m_nCenterX = (width + padding[0] - padding[2]) / 2.0;
        m_nCenterY = (height + padding[1] - padding[3]) / 2.0;
        m_nTargetX = worldX(camera.a.b);
        m_nTargetY = worldY(camera.a.a);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * m_nWorldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * m_nWorldSize;
    }

    public P a(Point point) {
        return fromScreen(point.x, point.y);
    }

    public P fromScreen(double x, double y) {
        double worldX = m_nTargetX + (x - m_nCenterX);
        double worldY = m_nTargetY + (y - m_nCenterY);
        double longitude = worldX / m_nWorldSize * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * worldY / m_nWorldSize;
        return m_tNewPosition.apply(Math.toDegrees(Math.atan(Math.sinh(n))), LatLngBase.wrap(longitude));
    }

    public double[] toScreenLocation(LatLngBase position) {
        return new double[] {m_nCenterX + worldX(position.b) - m_nTargetX,
                m_nCenterY + worldY(position.a) - m_nTargetY};
    }
}
