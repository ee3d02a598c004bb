// Stand-in for Google Play services' GoogleApiClient (obfuscated com.google.android.gms.common.api.f).
// Play services is not here, so connecting succeeds at once (connection callbacks are called
// synchronously) and the client only keeps the context that the fused location provider forwards
// to Android's LocationManager. Members as the app calls them: j() isConnected, k() isConnecting,
// e() connect, g() disconnect (drops the location requests made through this client),
// a(f.b) / b(f.c) unregister the callbacks; f.a is the Builder, f.b ConnectionCallbacks
// (a(Bundle) onConnected, a(int) onConnectionSuspended), f.c OnConnectionFailedListener.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class f {

    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    public static class a {
        private final Context m_tContext;
        private final List<Api> m_tApis = new ArrayList<>();
        private final List<b> m_tCallbacks = new ArrayList<>();
        private final List<c> m_tFailedListeners = new ArrayList<>();

        public a(Context context) {
            m_tContext = context;
        }

        public a a(Api api, Scope... scopes) {
            m_tApis.add(api);
            return this;
        }

        public a a(b callbacks) {
            m_tCallbacks.add(callbacks);
            return this;
        }

        public a a(c listener) {
            m_tFailedListeners.add(listener);
            return this;
        }

        public f b() {
            return new f(this);
        }
    }

    private final Context m_tContext;
    private final List<b> m_tCallbacks;
    private final List<c> m_tFailedListeners;
    private final List<LocationListener> m_tLocationListeners = new ArrayList<>();
    private boolean m_bConnected = false;

    private f(a builder) {
        m_tContext = builder.m_tContext;
        m_tCallbacks = new ArrayList<>(builder.m_tCallbacks);
        m_tFailedListeners = new ArrayList<>(builder.m_tFailedListeners);
    }

    public boolean j() {
        return m_bConnected;
    }

    public boolean k() {
        return false;
    }

    public void e() {
        if (!m_bConnected) {
            m_bConnected = true;
            for (b callbacks : new ArrayList<>(m_tCallbacks)) {
                callbacks.a((Bundle) null);
            }
        }
    }

    public void g() {
        LocationManager manager = getLocationManager();
        for (LocationListener listener : m_tLocationListeners) {
            manager.removeUpdates(listener);
        }
        m_tLocationListeners.clear();
        m_bConnected = false;
    }

    public void a(b callbacks) {
        m_tCallbacks.remove(callbacks);
    }

    public void b(c listener) {
        m_tFailedListeners.remove(listener);
    }

    /** The context's LocationManager, which the fused provider stand-in forwards to. */
    public LocationManager getLocationManager() {
        return (LocationManager) m_tContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Keeps a platform listener registered through this client, so disconnecting drops it. */
    public void addLocationListener(LocationListener listener) {
        m_tLocationListeners.add(listener);
    }
}
