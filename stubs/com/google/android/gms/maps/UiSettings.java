// Stand-in for Google Play services' UiSettings, as GoogleMap.c() returns it: a(boolean) =
// setZoomControlsEnabled, b(boolean) = setMapToolbarEnabled. The stand-in draws no controls; it keeps
// the flags.
package com.google.android.gms.maps;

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
