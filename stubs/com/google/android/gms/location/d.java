// Stand-in for Google Play services' fused LocationListener (obfuscated
// com.google.android.gms.location.d): a(Location) = onLocationChanged.
package com.google.android.gms.location;

import android.location.Location;

public interface d {
    void a(Location location);
}
