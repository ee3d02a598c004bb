// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (obfuscated
// members): static a() = create(), a(int) = setPriority (100 high accuracy), a(long) = setInterval,
// b(long) = setFastestInterval, which the stand-in takes and does not use.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int m_nPriority = 102;
    private long m_nInterval = 3600000L;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        m_nPriority = priority;
        return this;
    }

    public LocationRequest a(long intervalMs) {
        m_nInterval = intervalMs;
        return this;
    }

    public LocationRequest b(long fastestIntervalMs) {
        return this;
    }

    public int getPriority() {
        return m_nPriority;
    }

    public long getInterval() {
        return m_nInterval;
    }
}
