// Stand-in for both map SDKs' CameraPosition, as their map's a() returns it (obfuscated fields):
// a = target, b = zoom.
package com.google.android.gms.maps.shared;

public final class CameraPosition<P extends LatLngBase> {
    public final P a;
    public final float b;

    public CameraPosition(P target, float zoom) {
        a = target;
        b = zoom;
    }
}
