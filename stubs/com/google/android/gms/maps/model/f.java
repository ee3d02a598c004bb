// Stand-in for Google Play services' CircleOptions (obfuscated com.google.android.gms.maps.model.f);
// shared.CircleOptionsBase has its members: a(double) = radius in metres, a(int) = strokeColor,
// a(LatLng) = center.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.shared.CircleOptionsBase;

public final class f extends CircleOptionsBase<LatLng, f> {
}
