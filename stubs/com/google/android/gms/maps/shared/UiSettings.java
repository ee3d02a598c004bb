// Stand-in for both map SDKs' UiSettings, as their map's c() returns it: a(boolean) =
// setZoomControlsEnabled, b(boolean) = setMapToolbarEnabled (Google Maps only). The stand-in draws no
// controls; it keeps the flags.
package com.google.android.gms.maps.shared;

public final class UiSettings {
    private boolean m_bZoomControlsEnabled = true;
    private boolean m_bMapToolbarEnabled = true;

    public void a(boolean enabled) {
        m_bZoomControlsEnabled = enabled;
    }

    public void b(boolean enabled) {
        m_bMapToolbarEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return m_bZoomControlsEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return m_bMapToolbarEnabled;
    }
}
