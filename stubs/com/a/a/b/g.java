// Stand-in for the second map SDK (com.a.a.b.* with the com.teltevo.map letters as its model),
// its MapView (obfuscated com.a.a.b.g): a FrameLayout that owns one map (a_2), given out at once by
// getMap(). a(Bundle) onCreate, c() onResume, a() onPause, b() onLowMemory, d() onDestroy have nothing
// to do here. A tap on the view (touch down and up in place) goes to the map, which calls its listeners.
package com.a.a.b;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class g extends FrameLayout {
    private final a_2 m_tMap;
    private float m_nDownX;
    private float m_nDownY;

    public g(Context context) {
        super(context);
        m_tMap = new a_2(this);
    }

    public a_2 getMap() {
        return m_tMap;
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
