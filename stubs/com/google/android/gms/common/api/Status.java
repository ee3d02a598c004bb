// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the result of a
// Play services call (a status code and a message), as PlaceSelectionListener.onError receives it.
package com.google.android.gms.common.api;

public final class Status {
    private final int m_nStatusCode;
    private final String m_tStatusMessage;

    public Status(int statusCode, String statusMessage) {
        m_nStatusCode = statusCode;
        m_tStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return m_nStatusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + m_nStatusCode + ", statusMessage=" + m_tStatusMessage + "}";
    }
}
