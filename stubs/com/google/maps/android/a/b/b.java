// Stand-in for android-maps-utils' DefaultClusterRenderer (obfuscated com.google.maps.android.a.b.b).
// It draws each item as its own marker on the map stand-in (no grouping into cluster icons: the app
// keeps clustering switched off); a(item, options) = onBeforeClusterItemRendered, the hook a subclass
// uses to set the marker's options.
package com.google.maps.android.a.b;

import android.content.Context;

import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;
import com.google.maps.android.a.b_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class b<T extends b_2> implements a<T> {
    private final com.google.android.gms.maps.c m_tMap;
    private final Map<g, T> m_tMarkers = new HashMap<>();

    public b(Context context, com.google.android.gms.maps.c map, com.google.maps.android.a.c<T> clusterManager) {
        m_tMap = map;
    }

    protected void a(T item, h markerOptions) {
    }

    @Override
    public void a(Set<T> items) {
        b();
        for (T item : items) {
            h options = new h().a(item.getLatLng()).a(item.getTitle()).b(item.c());
            a(item, options);
            m_tMarkers.put(m_tMap.a(options), item);
        }
    }

    @Override
    public void b() {
        for (g marker : m_tMarkers.keySet()) {
            marker.a();
        }
        m_tMarkers.clear();
    }
}
