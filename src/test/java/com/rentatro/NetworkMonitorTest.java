package com.rentatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.MainActivity;
import com.rentatro.NetworkMonitor.NetworkState;
import com.teltevo.ValueHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @After
    public void tearDown() {
        AppGlobals.getInstance().setActivity(null);
    }

    @Test
    public void losingTheNetworkOffersAndKeepsNoInternet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AppGlobals.getInstance().setActivity(activity);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        NetworkMonitor monitor = new NetworkMonitor();
        List<NetworkState> offered = new ArrayList<>();
        monitor.addListener(state -> {
            offered.add(state);
            return 13;
        });
        assertEquals(0, monitor.checkNetwork());

        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, monitor.checkNetwork());
        monitor.checkNetwork();

        ValueHolder<NetworkState> current = new ValueHolder<>();
        assertTrue(monitor.getNetworkState(current));
        assertEquals(NetworkState.NO_INTERNET, current.value);
        assertEquals(Arrays.asList(NetworkState.WIFI, NetworkState.NO_INTERNET), offered);
    }
}
