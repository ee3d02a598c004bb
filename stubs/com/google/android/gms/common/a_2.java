// Stand-in for Google Play services' ConnectionResult (obfuscated com.google.android.gms.common.a,
// written a_2 in this source): the error code of a failed connection.
package com.google.android.gms.common;

public final class a_2 {
    private final int m_nErrorCode;

    public a_2(int errorCode) {
        m_nErrorCode = errorCode;
    }

    public int getErrorCode() {
        return m_nErrorCode;
    }
}
