// Stand-in for android-maps-utils' ClusterItem (obfuscated com.google.maps.android.a.b, written b_2
// in this source because class a.b clashed with package a.b): an item a cluster manager places.
// getLatLng() = its position, getTitle() = its title, c() = its snippet.
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

public interface b_2 {
    LatLng getLatLng();

    String getTitle();

    String c();
}
