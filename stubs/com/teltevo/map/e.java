// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its CircleOptions (obfuscated com.teltevo.map.e); shared.CircleOptionsBase has its members: a(int)
// strokeColor, a(double) radius, a(f) center.
package com.teltevo.map;

import com.google.android.gms.maps.shared.CircleOptionsBase;

public final class e extends CircleOptionsBase<f, e> {
}
