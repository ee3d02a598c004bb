// Stand-in for android-maps-utils' ClusterManager (obfuscated com.google.maps.android.a.c): keeps the
// items and hands them to its renderer. a(renderer) = setRenderer, b(item) = addItem, a(item) =
// removeItem, e() = clearItems, a() = cluster (redraw), d(marker) = onMarkerClick: no cluster or
// item click listener can be set on this stand-in, so the click is never taken (false).
package com.google.maps.android.a;

import android.content.Context;

import com.google.android.gms.maps.model.g;

import java.util.LinkedHashSet;
import java.util.Set;

public class c<T extends b_2> {
    private final Set<T> m_tItems = new LinkedHashSet<>();
    private com.google.maps.android.a.b.a<T> m_tRenderer;

    public c(Context context, com.google.android.gms.maps.c map) {
        m_tRenderer = new com.google.maps.android.a.b.b<>(context, map, this);
    }

    public void a(com.google.maps.android.a.b.a<T> renderer) {
        m_tRenderer.b();
        m_tRenderer = renderer;
    }

    public void b(T item) {
        m_tItems.add(item);
    }

    public void a(T item) {
        m_tItems.remove(item);
    }

    public void e() {
        m_tItems.clear();
    }

    public void a() {
        m_tRenderer.a(m_tItems);
    }

    public boolean d(g marker) {
        return false;
    }
}
