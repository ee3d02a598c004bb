/*
 * Launches the app against a local port with nothing listening, reports a connected Wi-Fi network
 * through Robolectric's connectivity shadow, and lets the app's own run loop update the map
 * screen's connection indicator until it shows the Wi-Fi icon. The test then clears the active
 * network and waits for the no-network icon. The app is stopped even when an assertion fails.
 */
package com.rentatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.pelvevex.AppStart;
import com.pelvevex.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network icon of the map screen follows the device's network, from the app's own tick. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * True only when the view has a drawable and Robolectric records that drawable as created from
     * the given resource id, so a missing drawable counts as not showing.
     */
    private static boolean shows(ImageView icon, int iconRes) {
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == iconRes;
    }

    @Test
    public void losingTheNetworkShowsTheNoNetworkIcon() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppStart app = AppStart.launch(port);
        try {
            Activity activity = app.getActivity();
            ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ImageView icon = activity.findViewById(R.id.imageViewIndicatorConnection);
            // runFor is given up to 5000 and returns whether the condition came true while the app
            // ran.
            assertTrue(app.runFor(5000, () -> shows(icon, R.mipmap.ic_network_wifi)));

            // A null active network is the case the app must show as no connection.
            connectivity.setActiveNetworkInfo(null);
            assertTrue(app.runFor(5000, () -> shows(icon, R.mipmap.ic_no_network)));
        } finally {
            app.stop();
        }
    }
}
