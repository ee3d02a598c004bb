// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its MapsInitializer (obfuscated com.a.a.b.h): a(context) = initialize; there is nothing to load.
package com.a.a.b;

import android.content.Context;

public final class h {
    private h() {
    }

    public static void a(Context context) {
    }
}
