// Stand-in shared by the two map SDKs' map: Google Maps' GoogleMap (com.google.android.gms.maps.c) and
// the second SDK's map (com.a.a.b.a_2) extend it. Nothing is rendered: the map keeps what it is given
// (markers, polylines, circles, camera, map type, padding, listeners) and calls the listeners as a map
// does when its view is tapped (tap), an info window is tapped, or a marker is dragged (dragMarker).
// Members both SDKs name alike: d() projection, c() UI settings, a(CameraUpdate) moveCamera, a() camera
// position, b()/a(int) map type. Each SDK's map sets the listener fields below from its own listener
// interfaces, and adds markers, polylines and circles from its own options.
package com.google.android.gms.maps.shared;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class MapBase<P extends LatLngBase, M extends MarkerBase<P, ?, M>, L extends PolylineBase<P>,
        C extends CircleBase<P>> {
    private final FrameLayout m_tView;
    private final BiFunction<Double, Double, P> m_tNewPosition;
    private final float m_nMinZoom;
    private final float m_nMaxZoom;
    protected final List<M> m_tMarkers = new ArrayList<>();
    protected final List<L> m_tPolylines = new ArrayList<>();
    protected final List<C> m_tCircles = new ArrayList<>();
    private final UiSettings m_tUiSettings = new UiSettings();
    protected final int[] m_nPadding = new int[4];
    private CameraPosition<P> m_tCamera;
    private int m_nMapType = 1;
    private M m_tInfoWindowMarker;

    protected Function<M, View> m_tInfoWindowAdapter;
    protected Function<M, View> m_tInfoContentsAdapter;
    protected Consumer<M> m_tInfoWindowClickListener;
    protected Consumer<P> m_tMapClickListener;
    protected Predicate<M> m_tMarkerClickListener;
    protected Consumer<M> m_tDragStartListener;
    protected Consumer<M> m_tDragListener;
    protected Consumer<M> m_tDragEndListener;
    protected Consumer<L> m_tPolylineClickListener;

    /** The camera starts at (0, 0) at the least zoom; newPosition makes the SDK's LatLng. */
    protected MapBase(FrameLayout view, BiFunction<Double, Double, P> newPosition, float minZoom, float maxZoom) {
        m_tView = view;
        m_tNewPosition = newPosition;
        m_nMinZoom = minZoom;
        m_nMaxZoom = maxZoom;
        m_tCamera = new CameraPosition<>(newPosition.apply(0.0, 0.0), minZoom);
    }

    public Projection<P> d() {
        return new Projection<>(m_tCamera, m_tView.getResources().getDisplayMetrics().density,
                m_tView.getWidth(), m_tView.getHeight(), m_nPadding, m_tNewPosition);
    }

    public UiSettings c() {
        return m_tUiSettings;
    }

    protected static <T> T add(List<T> list, T item) {
        list.add(item);
        return item;
    }

    public void a(CameraUpdate<P> update) {
        CameraPosition<P> camera = update.applyTo(m_tCamera, d());
        m_tCamera = new CameraPosition<>(camera.a, Math.max(m_nMinZoom, Math.min(m_nMaxZoom, camera.b)));
    }

    public CameraPosition<P> a() {
        return m_tCamera;
    }

    public int b() {
        return m_nMapType;
    }

    public void a(int mapType) {
        m_nMapType = mapType;
    }

    // ---- what the map holds, read back ----

    public List<M> getMarkers() {
        return new ArrayList<>(m_tMarkers);
    }

    public List<L> getPolylines() {
        return new ArrayList<>(m_tPolylines);
    }

    public List<C> getCircles() {
        return new ArrayList<>(m_tCircles);
    }

    // ---- called by the markers ----

    public void removeMarker(M marker) {
        hideInfoWindow(marker);
        m_tMarkers.remove(marker);
    }

    /** Builds the info window as a map does: the adapter's window, else its contents, else the title. */
    public void showInfoWindow(M marker) {
        if (!m_tMarkers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = m_tInfoWindowAdapter != null ? m_tInfoWindowAdapter.apply(marker) : null;
        if (window == null) {
            View contents = m_tInfoContentsAdapter != null ? m_tInfoContentsAdapter.apply(marker) : null;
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
        double[] at = d().toScreenLocation(marker.m_tPosition);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        params.leftMargin = (int) at[0];
        params.topMargin = (int) at[1];
        m_tView.addView(window, params);
        marker.setInfoWindow(window);
        m_tInfoWindowMarker = marker;
    }

    public void hideInfoWindow(M marker) {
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
        Projection<P> projection = d();
        float density = m_tView.getResources().getDisplayMetrics().density;
        M hitMarker = null;
        for (M marker : m_tMarkers) {
            double[] at = projection.toScreenLocation(marker.m_tPosition);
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
        for (L polyline : m_tPolylines) {
            List<P> points = polyline.b();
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
    public void clickMarker(M marker) {
        if (m_tMarkerClickListener == null || !m_tMarkerClickListener.test(marker)) {
            showInfoWindow(marker);
        }
    }

    public void clickPolyline(L polyline) {
        if (m_tPolylineClickListener != null && polyline.isClickable()) {
            m_tPolylineClickListener.accept(polyline);
        }
    }

    /** Map click: an open info window closes, then the listener hears the point. */
    public void clickMap(P point) {
        if (m_tInfoWindowMarker != null) {
            hideInfoWindow(m_tInfoWindowMarker);
        }
        if (m_tMapClickListener != null) {
            m_tMapClickListener.accept(point);
        }
    }

    public void clickInfoWindow() {
        if (m_tInfoWindowMarker != null && m_tInfoWindowClickListener != null) {
            m_tInfoWindowClickListener.accept(m_tInfoWindowMarker);
        }
    }

    /** A drag of a draggable marker to a new position: drag start, drag, drag end. */
    public void dragMarker(M marker, P to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (m_tDragStartListener != null) {
            m_tDragStartListener.accept(marker);
        }
        marker.a(to);
        if (m_tDragListener != null) {
            m_tDragListener.accept(marker);
            m_tDragEndListener.accept(marker);
        }
    }
}
