// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model), its
// MapView (obfuscated com.a.a.b.g): the map view shared with Google Maps (shared.MapViewBase), owning
// one map (a_2), given out at once by getMap(). a(Bundle) onCreate, c() onResume, a() onPause,
// b() onLowMemory, d() onDestroy have nothing to do here.
package com.a.a.b;

import android.content.Context;

import com.google.android.gms.maps.shared.MapViewBase;

public class g extends MapViewBase<a_2> {
    public g(Context context) {
        super(context, a_2::new);
    }
}
