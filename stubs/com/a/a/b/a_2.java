// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model), its map
// (obfuscated com.a.a.b.a, written a_2 in this source). Nothing is rendered: the map keeps what it is
// given (markers, polylines, circles, camera, map type, listeners) and calls the listeners as a map
// does when its view is tapped (tap), an info window is tapped, or a marker is dragged (dragMarker).
// Members as the app calls them: a(listener) for each listener kind, c() UI settings, d() projection,
// a(i) addMarker, a(l) addPolyline, a(e) addCircle, a(CameraUpdate) moveCamera, a(int)/b() map type
// (1 normal, 2 satellite), a() camera position.
// The nested listener interfaces: b InfoWindowAdapter (a = whole window, b = contents), d marker click,
// e map click, j info-window click, k marker drag (e start, f drag, g end).
package com.a.a.b;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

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

    private final com.a.a.b.g m_tView;
    private final List<com.teltevo.map.h> m_tMarkers = new ArrayList<>();
    private final List<com.teltevo.map.k> m_tPolylines = new ArrayList<>();
    private final List<com.teltevo.map.d> m_tCircles = new ArrayList<>();
    private final UiSettings m_tUiSettings = new UiSettings();
    private CameraPosition m_tCamera = new CameraPosition(new com.teltevo.map.f(0, 0), 3f);
    private int m_nMapType = 1;
    private com.teltevo.map.h m_tInfoWindowMarker;

    private b m_tInfoWindowAdapter;
    private d m_tMarkerClickListener;
    private e m_tMapClickListener;
    private j m_tInfoWindowClickListener;
    private k m_tMarkerDragListener;

    a_2(com.a.a.b.g view) {
        m_tView = view;
    }

    public void a(b adapter) {
        m_tInfoWindowAdapter = adapter;
    }

    public void a(d listener) {
        m_tMarkerClickListener = listener;
    }

    public void a(e listener) {
        m_tMapClickListener = listener;
    }

    public void a(j listener) {
        m_tInfoWindowClickListener = listener;
    }

    public void a(k listener) {
        m_tMarkerDragListener = listener;
    }

    public UiSettings c() {
        return m_tUiSettings;
    }

    public Projection d() {
        return new Projection(m_tCamera, m_tView.getResources().getDisplayMetrics().density,
                m_tView.getWidth(), m_tView.getHeight());
    }

    public com.teltevo.map.h a(com.teltevo.map.i options) {
        com.teltevo.map.h marker = new com.teltevo.map.h(options, this);
        m_tMarkers.add(marker);
        return marker;
    }

    public com.teltevo.map.k a(com.teltevo.map.l options) {
        com.teltevo.map.k polyline = new com.teltevo.map.k(options, m_tPolylines);
        m_tPolylines.add(polyline);
        return polyline;
    }

    public com.teltevo.map.d a(com.teltevo.map.e options) {
        com.teltevo.map.d circle = new com.teltevo.map.d(options, m_tCircles);
        m_tCircles.add(circle);
        return circle;
    }

    public void a(CameraUpdate update) {
        CameraPosition camera = update.applyTo(m_tCamera, d());
        m_tCamera = new CameraPosition(camera.a, Math.max(3f, Math.min(20f, camera.b)));
    }

    public void a(int mapType) {
        m_nMapType = mapType;
    }

    public int b() {
        return m_nMapType;
    }

    public CameraPosition a() {
        return m_tCamera;
    }

    // ---- what the map holds, read back ----

    public List<com.teltevo.map.h> getMarkers() {
        return new ArrayList<>(m_tMarkers);
    }

    public List<com.teltevo.map.k> getPolylines() {
        return new ArrayList<>(m_tPolylines);
    }

    public List<com.teltevo.map.d> getCircles() {
        return new ArrayList<>(m_tCircles);
    }

    // ---- called by the markers ----

    public void removeMarker(com.teltevo.map.h marker) {
        hideInfoWindow(marker);
        m_tMarkers.remove(marker);
    }

    /** The adapter's whole window, else its contents, else the title. */
    public void showInfoWindow(com.teltevo.map.h marker) {
        if (!m_tMarkers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = m_tInfoWindowAdapter != null ? m_tInfoWindowAdapter.a(marker) : null;
        if (window == null) {
            View contents = m_tInfoWindowAdapter != null ? m_tInfoWindowAdapter.b(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(m_tView.getContext());
                title.setText(marker.getTitle());
                contents = title;
            }
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(m_tView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        if (m_tInfoWindowMarker != null) {
            hideInfoWindow(m_tInfoWindowMarker);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow();
            }
        });
        double[] at = d().toScreenLocation(marker.a());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        params.leftMargin = (int) at[0];
        params.topMargin = (int) at[1];
        m_tView.addView(window, params);
        marker.setInfoWindow(window);
        m_tInfoWindowMarker = marker;
    }

    public void hideInfoWindow(com.teltevo.map.h marker) {
        if (marker.getInfoWindow() != null) {
            m_tView.removeView(marker.getInfoWindow());
            marker.setInfoWindow(null);
        }
        if (m_tInfoWindowMarker == marker) {
            m_tInfoWindowMarker = null;
        }
    }

    // ---- what a user does on the map ----

    /** A tap on the map view at (x, y) pixels: the top marker there, else the map. */
    public void tap(float x, float y) {
        Projection projection = d();
        float size = 32 * m_tView.getResources().getDisplayMetrics().density;
        com.teltevo.map.h hitMarker = null;
        for (com.teltevo.map.h marker : m_tMarkers) {
            double[] at = projection.toScreenLocation(marker.a());
            float width = size;
            float height = size;
            if (marker.getIcon() != null && marker.getIcon().bitmap != null) {
                width = marker.getIcon().bitmap.getWidth();
                height = marker.getIcon().bitmap.getHeight();
            }
            double left = at[0] - marker.getAnchorU() * width;
            double top = at[1] - marker.getAnchorV() * height;
            if (marker.isVisible() && x >= left && x <= left + width && y >= top && y <= top + height
                    && (hitMarker == null || marker.getZIndex() >= hitMarker.getZIndex())) {
                hitMarker = marker;
            }
        }
        if (hitMarker != null) {
            clickMarker(hitMarker);
        } else {
            clickMap(projection.fromScreen(x, y));
        }
    }

    /** Marker click: the listener first; unless it consumes the click, the info window opens. */
    public void clickMarker(com.teltevo.map.h marker) {
        if (m_tMarkerClickListener == null || !m_tMarkerClickListener.d(marker)) {
            showInfoWindow(marker);
        }
    }

    /** Map click: an open info window closes, then the listener hears the point. */
    public void clickMap(com.teltevo.map.f point) {
        if (m_tInfoWindowMarker != null) {
            hideInfoWindow(m_tInfoWindowMarker);
        }
        if (m_tMapClickListener != null) {
            m_tMapClickListener.a(point);
        }
    }

    public void clickInfoWindow() {
        if (m_tInfoWindowMarker != null && m_tInfoWindowClickListener != null) {
            m_tInfoWindowClickListener.c(m_tInfoWindowMarker);
        }
    }

    /** A drag of a draggable marker to a new position: drag start, drag, drag end. */
    public void dragMarker(com.teltevo.map.h marker, com.teltevo.map.f to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (m_tMarkerDragListener != null) {
            m_tMarkerDragListener.e(marker);
        }
        marker.a(to);
        if (m_tMarkerDragListener != null) {
            m_tMarkerDragListener.f(marker);
            m_tMarkerDragListener.g(marker);
        }
    }
}
