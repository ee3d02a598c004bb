// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (an OAuth scope);
// the app only passes an empty array of them.
package com.google.android.gms.common.api;

public final class Scope {
    private final String m_tScopeUri;

    public Scope(String scopeUri) {
        m_tScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return m_tScopeUri;
    }
}
