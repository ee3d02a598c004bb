// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the name of an API
// that a GoogleApiClient is built with (LocationServices.API here).
package com.google.android.gms.common.api;

public final class Api {
    private final String m_tName;

    public Api(String name) {
        m_tName = name;
    }

    @Override
    public String toString() {
        return m_tName;
    }
}
