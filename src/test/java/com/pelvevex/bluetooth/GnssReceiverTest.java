/*
 * Stores GNSS_R1 as the location type and sets up the shadow Bluetooth adapter before
 * AppStart.launch. One test pairs a named receiver, waits for the connector to reach CONNECTED,
 * feeds NMEA through the receiver's socket and checks the indicator and the map marker. The other
 * starts with Bluetooth off and follows the enable request, then the offer to pair in the
 * Bluetooth settings.
 */
package com.pelvevex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.rentatro.location.LocationProvider;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import server.LeakServer;

/** The Bluetooth GNSS receiver as the location source: enable, pair, connect, and its NMEA as the position. */
@RunWith(RobolectricTestRunner.class)
public class GnssReceiverTest {

	@Test
	public void nmeaFromTheReceiverMovesThePosition() throws Exception {
		LeakServer server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE).edit()
				.putInt("com.iquarius.preference.location_implementation_type", LocationProvider.GNSS_R1.ordinal()).commit();
		// The receiver gets a name and a bonded state, so it shows up among the adapter's bonded
		// devices.
		BluetoothDevice receiver = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(receiver).setName("GNSS R1");
		shadowOf(receiver).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A headset without a name is bonded too, ahead of the receiver.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"), receiver)));
		// The socket is kept so that its input stream feeder can play the receiver's output once
		// the app is connected.
		BluetoothSocket socket = receiver.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

		AppStart app = AppStart.launch(server.getPort());
		try {
			AppState state = AppGlobals.getInstance().getState();
			// The EULA is accepted and login started through the state, with no dialogs involved.
			state.setEulaAccepted(true);
			state.login("demo", "alice", "alice1", true);
			assertTrue(app.runFor(15000, state::isLoggedIn));
			View indicator = app.getActivity().findViewById(R.id.imageViewIndicatorGnss);
			assertTrue(app.runFor(5000, () -> state.getGnssState() == BluetoothGnssConnector.State.CONNECTED));
			// Two NMEA sentences, a GGA fix and an RMC, each ending in CRLF and sent as ASCII
			// bytes.
			shadowOf(socket).getInputStreamFeeder().write(("$GPGGA,120000.00,3205.1000,N,03447.2000,E,1,08,0.9,10.0,M,0.0,M,,*6C\r\n"
					+ "$GPRMC,120001.00,A,3205.1000,N,03447.2000,E,0.0,0.0,161226,,,A*5F\r\n").getBytes("US-ASCII"));
			// The drawable is compared by the resource id it was created from, which the shadow
			// records.
			assertTrue(app.runFor(5000, () -> shadowOf(indicator.getBackground()).getCreatedFromResId() == R.drawable.circle_green_dark));
			assertEquals(View.VISIBLE, indicator.getVisibility());
			// 3205.1000 N 03447.2000 E is where the own-position marker now stands.
			final c[] map = new c[1];
			((d) ((ViewGroup) app.getActivity().findViewById(R.id.mapView)).getChildAt(0)).a(ready -> map[0] = ready);
			// NMEA positions are ddmm.mmmm: 3205.1000 is 32 + 5.1/60 = 32.085 and 03447.2000 is 34
			// + 47.2/60 ≈ 34.786667, each compared within 1e-6.
			assertEquals(32.085, map[0].getMarkers().get(0).b().a, 1e-6);
			assertEquals(34.786667, map[0].getMarkers().get(0).b().b, 1e-6);
		} finally {
			app.stop();
			server.stop();
		}
	}

	/**
	 * Returns the showing AlertDialog whose message text equals tMessage exactly, or null.
	 */
	private static AlertDialog pairingDialog(String tMessage) {
		for (Dialog dialog : AppStart.shownDialogs()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (dialog instanceof AlertDialog && message != null && tMessage.equals(message.getText().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void bluetoothOffAsksToEnableItThenToPairTheReceiver() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE).edit()
				.putInt("com.iquarius.preference.location_implementation_type", LocationProvider.GNSS_R1.ordinal()).commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		int nPort;
		// Binds a free local port and closes it at once, so the server address points at a port
		// nothing listens on; this test starts no server.
		try (ServerSocket socket = new ServerSocket(0)) {
			nPort = socket.getLocalPort();
		}
		AppStart app = AppStart.launch(nPort);
		try {
			ShadowActivity activity = shadowOf(app.getActivity());
			// With the adapter off, the app's first request for a result must be the enable
			// request, with request code 0.
			assertTrue(app.runFor(5000, () -> activity.peekNextStartedActivityForResult() != null));
			ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
			assertEquals(0, request.requestCode);

			shadowOf(adapter).setEnabled(true);
			// The adapter is turned on before the OK result is delivered, so the app finds
			// Bluetooth enabled when it handles the result.
			activity.receiveResult(request.intent, Activity.RESULT_OK, null);
			// No receiver is paired: the app offers the Bluetooth settings.
			String tAsk = app.getActivity().getString(R.string.pair_to_gnss_message);
			assertTrue(app.runFor(5000, () -> pairingDialog(tAsk) != null));
			pairingDialog(tAsk).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The short run lets the click's work pass through the looper before the started
			// activity is read.
			app.runFor(200, () -> false);
			assertEquals("android.settings.BLUETOOTH_SETTINGS", activity.getNextStartedActivity().getAction());
		} finally {
			app.stop();
		}
	}
}
