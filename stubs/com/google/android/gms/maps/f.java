// Stand-in for Google Play services' OnMapReadyCallback (obfuscated com.google.android.gms.maps.f):
// a(map) = onMapReady.
package com.google.android.gms.maps;

public interface f {
    void a(c map);
}
