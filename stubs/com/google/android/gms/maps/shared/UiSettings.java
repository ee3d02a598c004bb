// Stand-in for both map SDKs' UiSettings, as their map's c() returns it: a(boolean) =
// setZoomControlsEnabled, b(boolean) = setMapToolbarEnabled (Google Maps only). The stand-in draws no
// controls, so it takes the flags and keeps none.
package com.google.android.gms.maps.shared;

public final class UiSettings {
    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
