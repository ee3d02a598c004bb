// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its UiSettings as the map's c() returns it: a(boolean) = setZoomControlsEnabled (kept as state;
// no controls are drawn).
package com.a.a.b;

public final class UiSettings {
    private boolean m_bZoomControlsEnabled = true;

    public void a(boolean enabled) {
        m_bZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return m_bZoomControlsEnabled;
    }
}
