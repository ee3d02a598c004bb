// Stand-in for Google Play services' GoogleMap (obfuscated com.google.android.gms.maps.c). Nothing is
// rendered: the map keeps what it is given (markers, polylines, circles, camera, map type, padding,
// listeners) and calls the listeners as a map does when its view is tapped (tap), an info window is
// tapped, or a marker is dragged (dragMarker).
// Members as the app calls them: d() projection, c() UI settings, a(listener) for each listener kind,
// a(CircleOptions) addCircle, a(MarkerOptions) addMarker, a(PolylineOptions) addPolyline,
// a(CameraUpdate) moveCamera, a(l,t,r,b) setPadding, a() camera position, b()/a(int) map type
// (1 normal, 2 satellite, 4 hybrid).
// The nested listener interfaces: a InfoWindowAdapter (a = contents, b = whole window), b info-window
// click, c_2 map click, d marker click, e marker drag (e start, f drag, g end), f polyline click,
// g the seventh listener the app registers, for which the app holds no handler.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class c {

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

    private final com.google.android.gms.maps.d m_tView;
    private final List<com.google.android.gms.maps.model.g> m_tMarkers = new ArrayList<>();
    private final List<com.google.android.gms.maps.model.j> m_tPolylines = new ArrayList<>();
    private final List<com.google.android.gms.maps.model.e> m_tCircles = new ArrayList<>();
    private final UiSettings m_tUiSettings = new UiSettings();
    private final int[] m_nPadding = new int[4];
    private CameraPosition m_tCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private int m_nMapType = 1;
    private com.google.android.gms.maps.model.g m_tInfoWindowMarker;

    private a m_tInfoWindowAdapter;
    private b m_tInfoWindowClickListener;
    private c_2 m_tMapClickListener;
    private d m_tMarkerClickListener;
    private e m_tMarkerDragListener;
    private f m_tPolylineClickListener;
    private g m_tSeventhListener;

    c(com.google.android.gms.maps.d view) {
        m_tView = view;
    }

    public Projection d() {
        return new Projection(m_tCamera.a, m_tCamera.b, m_tView.getResources().getDisplayMetrics().density,
                m_tView.getWidth(), m_tView.getHeight(), m_nPadding);
    }

    public UiSettings c() {
        return m_tUiSettings;
    }

    public void a(a adapter) {
        m_tInfoWindowAdapter = adapter;
    }

    public void a(b listener) {
        m_tInfoWindowClickListener = listener;
    }

    public void a(c_2 listener) {
        m_tMapClickListener = listener;
    }

    public void a(d listener) {
        m_tMarkerClickListener = listener;
    }

    public void a(e listener) {
        m_tMarkerDragListener = listener;
    }

    public void a(f listener) {
        m_tPolylineClickListener = listener;
    }

    public void a(g listener) {
        m_tSeventhListener = listener;
    }

    public com.google.android.gms.maps.model.e a(com.google.android.gms.maps.model.f options) {
        com.google.android.gms.maps.model.e circle = new com.google.android.gms.maps.model.e(options, m_tCircles);
        m_tCircles.add(circle);
        return circle;
    }

    public com.google.android.gms.maps.model.g a(com.google.android.gms.maps.model.h options) {
        com.google.android.gms.maps.model.g marker = new com.google.android.gms.maps.model.g(options, this);
        m_tMarkers.add(marker);
        return marker;
    }

    public com.google.android.gms.maps.model.j a(com.google.android.gms.maps.model.k options) {
        com.google.android.gms.maps.model.j polyline = new com.google.android.gms.maps.model.j(options, m_tPolylines);
        m_tPolylines.add(polyline);
        return polyline;
    }

    public void a(CameraUpdate update) {
        CameraPosition camera = update.applyTo(m_tCamera, d());
        m_tCamera = new CameraPosition(camera.a, Math.max(2f, Math.min(21f, camera.b)));
    }

    public void a(int left, int top, int right, int bottom) {
        m_nPadding[0] = left;
        m_nPadding[1] = top;
        m_nPadding[2] = right;
        m_nPadding[3] = bottom;
    }

    public CameraPosition a() {
        return m_tCamera;
    }

    public int b() {
        return m_nMapType;
    }

    public void a(int mapType) {
        m_nMapType = mapType;
    }

    // ---- what the map holds, read back ----

    public List<com.google.android.gms.maps.model.g> getMarkers() {
        return new ArrayList<>(m_tMarkers);
    }

    public List<com.google.android.gms.maps.model.j> getPolylines() {
        return new ArrayList<>(m_tPolylines);
    }

    public List<com.google.android.gms.maps.model.e> getCircles() {
        return new ArrayList<>(m_tCircles);
    }

    public int[] getPadding() {
        return m_nPadding.clone();
    }

    // ---- called by the model objects ----

    public void removeMarker(com.google.android.gms.maps.model.g marker) {
        hideInfoWindow(marker);
        m_tMarkers.remove(marker);
    }

    /** Builds the info window as a map does: the adapter's window, else its contents, else the title. */
    public void showInfoWindow(com.google.android.gms.maps.model.g marker) {
        if (!m_tMarkers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = m_tInfoWindowAdapter != null ? m_tInfoWindowAdapter.b(marker) : null;
        if (window == null) {
            View contents = m_tInfoWindowAdapter != null ? m_tInfoWindowAdapter.a(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(m_tView.getContext());
                title.setText(marker.getSnippet() == null ? marker.getTitle()
                        : marker.getTitle() + "\n" + marker.getSnippet());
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
        double[] at = d().toScreenLocation(marker.b());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        params.leftMargin = (int) at[0];
        params.topMargin = (int) at[1];
        m_tView.addView(window, params);
        marker.setInfoWindow(window);
        m_tInfoWindowMarker = marker;
    }

    public void hideInfoWindow(com.google.android.gms.maps.model.g marker) {
        if (marker.getInfoWindow() != null) {
            m_tView.removeView(marker.getInfoWindow());
            marker.setInfoWindow(null);
        }
        if (m_tInfoWindowMarker == marker) {
            m_tInfoWindowMarker = null;
        }
    }

    // ---- what a user does on the map ----

    /** A tap on the map view at (x, y) pixels: a marker, else a clickable polyline, else the map. */
    public void tap(float x, float y) {
        Projection projection = d();
        float density = m_tView.getResources().getDisplayMetrics().density;
        com.google.android.gms.maps.model.g hitMarker = null;
        for (com.google.android.gms.maps.model.g marker : m_tMarkers) {
            double[] at = projection.toScreenLocation(marker.b());
            float width = 32 * density;
            float height = 32 * density;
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
            return;
        }
        for (com.google.android.gms.maps.model.j polyline : m_tPolylines) {
            List<LatLng> points = polyline.b();
            for (int i = 1; polyline.isClickable() && polyline.isVisible() && i < points.size(); i++) {
                double[] p1 = projection.toScreenLocation(points.get(i - 1));
                double[] p2 = projection.toScreenLocation(points.get(i));
                if (distanceToSegment(x, y, p1, p2) <= Math.max(polyline.getWidth() / 2, 12 * density)) {
                    clickPolyline(polyline);
                    return;
                }
            }
        }
        clickMap(projection.fromScreen(x, y));
    }

    private static double distanceToSegment(double x, double y, double[] p1, double[] p2) {
        double dx = p2[0] - p1[0];
        double dy = p2[1] - p1[1];
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - p1[0]) * dx + (y - p1[1]) * dy) / length));
        return Math.hypot(x - (p1[0] + t * dx), y - (p1[1] + t * dy));
    }

    /** Marker click: the listener first; unless it consumes the click, the info window opens. */
    public void clickMarker(com.google.android.gms.maps.model.g marker) {
        if (m_tMarkerClickListener == null || !m_tMarkerClickListener.d(marker)) {
            showInfoWindow(marker);
        }
    }

    public void clickPolyline(com.google.android.gms.maps.model.j polyline) {
        if (m_tPolylineClickListener != null && polyline.isClickable()) {
            m_tPolylineClickListener.a(polyline);
        }
    }

    /** Map click: an open info window closes, then the listener hears the point. */
    public void clickMap(LatLng point) {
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
    public void dragMarker(com.google.android.gms.maps.model.g marker, LatLng to) {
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
