// Stand-in for the second map SDK (the one com.a.a.b.* and these com.teltevo.map letters come from),
// its MarkerOptions (obfuscated com.teltevo.map.i); shared.MarkerOptionsBase has its setters, which
// change and return this: a(a) icon, a(f) position, a(String) title, a(boolean) draggable,
// b(boolean) visible, a(float) zIndex, a(float, float) anchor.
package com.teltevo.map;

import com.google.android.gms.maps.shared.MarkerOptionsBase;

public final class i extends MarkerOptionsBase<f, a, i> {
}
