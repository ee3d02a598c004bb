// Stand-in for android-maps-utils' ClusterRenderer (obfuscated com.google.maps.android.a.b.a): draws
// the items a cluster manager (a.c) hands it.
package com.google.maps.android.a.b;

import com.google.maps.android.a.b_2;

import java.util.Set;

public interface a<T extends b_2> {
    void a(Set<T> items);

    void b();
}
