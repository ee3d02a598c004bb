// Stand-in shared by the two map SDKs' MapView (Google Maps' com.google.android.gms.maps.d and the second
// SDK's com.a.a.b.g): a FrameLayout that owns one map. a(Bundle) onCreate and a(), b(), c(), d() (the
// other lifecycle calls, which the two SDKs letter differently) have nothing to do here. A tap on the
// view (touch down and up in place) goes to the map, which calls its listeners.
package com.google.android.gms.maps.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.function.Function;

public abstract class MapViewBase<M extends MapBase<?, ?, ?, ?>> extends FrameLayout {
    private final M m_tMap;
    private float m_nDownX;
    private float m_nDownY;

    protected MapViewBase(Context context, Function<FrameLayout, M> newMap) {
        super(context);
        m_tMap = newMap.apply(this);
    }

    public M getMap() {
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
