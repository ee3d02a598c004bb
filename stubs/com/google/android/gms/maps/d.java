// Stand-in for Google Play services' MapView (obfuscated com.google.android.gms.maps.d): the map view
// shared with the second SDK (shared.MapViewBase), owning one map stand-in (maps.c). a(callback) =
// getMapAsync, answered at once with the map; a(Bundle) onCreate, c() onResume, b() onPause,
// a() onLowMemory, d() onDestroy have nothing to do here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.shared.MapViewBase;

public class d extends MapViewBase<c> {
    public d(Context context) {
        super(context, c::new);
    }

    public void a(f callback) {
        callback.a(getMap());
    }
}
