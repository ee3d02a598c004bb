// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model), its map
// (obfuscated com.a.a.b.a, written a_2 in this source). The map stand-in shared with Google Maps
// (shared.MapBase) keeps the state, hit-tests taps and calls the listeners; this class adds the SDK's
// own members: a(listener) for each listener kind, a(i) addMarker, a(l) addPolyline, a(e) addCircle.
// The map types are 1 normal, 2 satellite; the zoom runs from 3 to 20.
// The nested listener interfaces: b InfoWindowAdapter (a = whole window, b = contents), d marker click,
// e map click, j info-window click, k marker drag (e start, f drag, g end).
package com.a.a.b;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.shared.MapBase;

public class a_2 extends MapBase<com.teltevo.map.f, com.teltevo.map.h, com.teltevo.map.k, com.teltevo.map.d> {

    public interface b {
        View a(com.teltevo.map.h marker);

        View b(com.teltevo.map.h marker);
    }

    public interface d {
        boolean d(com.teltevo.map.h marker);
    }

    public interface e {
        void a(com.teltevo.map.f point);
    }

    public interface j {
        void c(com.teltevo.map.h marker);
    }

    public interface k {
        void e(com.teltevo.map.h marker);

        void f(com.teltevo.map.h marker);

        void g(com.teltevo.map.h marker);
    }

    a_2(FrameLayout view) {
        super(view, com.teltevo.map.f::new, 3f, 20f);
    }

    public void a(b adapter) {
        m_tInfoWindowAdapter = adapter::a;
        m_tInfoContentsAdapter = adapter::b;
    }

    public void a(d listener) {
        m_tMarkerClickListener = listener::d;
    }

    public void a(e listener) {
        m_tMapClickListener = listener::a;
    }

    public void a(j listener) {
        m_tInfoWindowClickListener = listener::c;
    }

    public void a(k listener) {
        m_tDragStartListener = listener::e;
        m_tDragListener = listener::f;
        m_tDragEndListener = listener::g;
    }

    public com.teltevo.map.h a(com.teltevo.map.i options) {
        return add(m_tMarkers, new com.teltevo.map.h(options, this));
    }

    public com.teltevo.map.k a(com.teltevo.map.l options) {
        return add(m_tPolylines, new com.teltevo.map.k(options, m_tPolylines));
    }

    public com.teltevo.map.d a(com.teltevo.map.e options) {
        return add(m_tCircles, new com.teltevo.map.d(options, m_tCircles));
    }
}
