// Stand-in for Google Play services' MapView (obfuscated com.google.android.gms.maps.d): a FrameLayout
// that owns one map stand-in (maps.c). a(callback) = getMapAsync, answered at once with the map;
// a(Bundle) onCreate, c() onResume, b() onPause, a() onLowMemory, d() onDestroy have nothing to do here.
// A tap on the view (touch down and up in place) goes to the map, which calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class d extends FrameLayout {
    private final c m_tMap;
    private float m_nDownX;
    private float m_nDownY;

    public d(Context context) {
        super(context);
        m_tMap = new c(this);
    }

    public void a(f callback) {
        callback.a(m_tMap);
    }

    public void a(Bundle savedInstanceState) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_nDownX = event.getX();
            m_nDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - m_nDownX) <= slop && Math.abs(event.getY() - m_nDownY) <= slop) {
                m_tMap.tap(event.getX(), event.getY());
            }
        }
        return true;
    }
}
