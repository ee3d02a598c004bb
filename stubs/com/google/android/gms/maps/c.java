// Stand-in for Google Play services' GoogleMap (obfuscated com.google.android.gms.maps.c). The map
// stand-in shared with the second SDK (shared.MapBase) keeps the state, hit-tests taps and calls the
// listeners; this class adds Google Maps' own members: a(listener) for each listener kind,
// a(CircleOptions) addCircle, a(MarkerOptions) addMarker, a(PolylineOptions) addPolyline, a(l,t,r,b)
// setPadding. The map types are 1 normal, 2 satellite, 4 hybrid; the zoom runs from 2 to 21.
// The nested listener interfaces: a InfoWindowAdapter (a = contents, b = whole window), b info-window
// click, c_2 map click, d marker click, e marker drag (e start, f drag, g end), f polyline click,
// g the seventh listener the app registers, for which the app holds no handler.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.shared.MapBase;

public class c extends MapBase<LatLng, com.google.android.gms.maps.model.g, com.google.android.gms.maps.model.j,
        com.google.android.gms.maps.model.e> {

    public interface a {
        View a(com.google.android.gms.maps.model.g marker);

        View b(com.google.android.gms.maps.model.g marker);
    }

    public interface b {
        void c(com.google.android.gms.maps.model.g marker);
    }

    public interface c_2 {
        void a(LatLng point);
    }

    public interface d {
        boolean d(com.google.android.gms.maps.model.g marker);
    }

    public interface e {
        void e(com.google.android.gms.maps.model.g marker);

        void f(com.google.android.gms.maps.model.g marker);

        void g(com.google.android.gms.maps.model.g marker);
    }

    public interface f {
        void a(com.google.android.gms.maps.model.j polyline);
    }

    public interface g {
    }

    private g m_tSeventhListener;

    c(FrameLayout view) {
        super(view, LatLng::new, 2f, 21f);
    }

    public void a(a adapter) {
        m_tInfoWindowAdapter = adapter::b;
        m_tInfoContentsAdapter = adapter::a;
    }

    public void a(b listener) {
        m_tInfoWindowClickListener = listener::c;
    }

    public void a(c_2 listener) {
        m_tMapClickListener = listener::a;
    }

    public void a(d listener) {
        m_tMarkerClickListener = listener::d;
    }

    public void a(e listener) {
        m_tDragStartListener = listener::e;
        m_tDragListener = listener::f;
        m_tDragEndListener = listener::g;
    }

    public void a(f listener) {
        m_tPolylineClickListener = listener::a;
    }

    public void a(g listener) {
        m_tSeventhListener = listener;
    }

    public com.google.android.gms.maps.model.e a(com.google.android.gms.maps.model.f options) {
        return add(m_tCircles, new com.google.android.gms.maps.model.e(options, m_tCircles));
    }

    public com.google.android.gms.maps.model.g a(com.google.android.gms.maps.model.h options) {
        return add(m_tMarkers, new com.google.android.gms.maps.model.g(options, this));
    }

    public com.google.android.gms.maps.model.j a(com.google.android.gms.maps.model.k options) {
        return add(m_tPolylines, new com.google.android.gms.maps.model.j(options, m_tPolylines));
    }

    public void a(int left, int top, int right, int bottom) {
        m_nPadding[0] = left;
        m_nPadding[1] = top;
        m_nPadding[2] = right;
        m_nPadding[3] = bottom;
    }
}
