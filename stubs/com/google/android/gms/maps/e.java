// Stand-in for Google Play services' MapsInitializer (obfuscated com.google.android.gms.maps.e):
// a(context) = initialize; with no Play services to load it only answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class e {
    private e() {
    }

    public static int a(Context context) {
        return 0;
    }
}
