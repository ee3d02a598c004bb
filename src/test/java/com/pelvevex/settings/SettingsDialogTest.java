/*
 * Opens the advanced settings dialog and sets three spinners: distance unit, coordinate system and
 * location provider. It then checks that the state reports each choice, that the activity's
 * velocity unit label follows the unit, and that map coordinates convert through the chosen
 * system. The app is launched against a port where nothing listens, so no login takes place.
 */
package com.pelvevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.enums.DistanceUnit;
import com.rentatro.location.LocationProvider;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.session.GeoPoint;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advanced settings dialog's choices reach what reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

	@Test
	public void unitsCoordinatesAndLocationSourceReachTheState() throws Exception {
		int nPort;
		// ServerSocket(0) takes a free port from the system, and try-with-resources closes it
		// before launch, leaving that port with no server.
		try (ServerSocket socket = new ServerSocket(0)) {
			nPort = socket.getLocalPort();
		}
		AppStart app = AppStart.launch(nPort);
		try {
			AppState state = AppGlobals.getInstance().getState();
			// A condition that is never true makes runFor simply run the full second.
			app.runFor(1000, () -> false);
			app.getActivity().findViewById(R.id.buttonSettingsAdvanced).performClick();
			assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.spinnerMeasurementsUnits) != null));
			Dialog settings = AppStart.dialogWith(R.id.spinnerMeasurementsUnits);

			((Spinner) settings.findViewById(R.id.spinnerMeasurementsUnits)).setSelection(DistanceUnit.FEET.ordinal());
			((Spinner) settings.findViewById(R.id.fixChinaLocationSpinner)).setSelection(CoordinateSystem.GCJ02.ordinal());
			((Spinner) settings.findViewById(R.id.settingsLocationServiceSpinner)).setSelection(LocationProvider.ANDROID.ordinal());
			// Spinners are set by enum ordinal, so their entries are assumed to follow the enum
			// order. This half-second run lets the selections take effect before the reads below.
			app.runFor(500, () -> false);

			assertEquals(DistanceUnit.FEET, state.getDistanceUnit());
			assertEquals(app.getActivity().getString(DistanceUnit.FEET.velocityTitleRes),
					((TextView) app.getActivity().findViewById(R.id.textViewSettingsVelocityUnits)).getText().toString());
			assertEquals(LocationProvider.ANDROID, state.getLocationProvider());
			// The map shows a WGS84 fix shifted into the chosen system.
			GeoPoint fix = new GeoPoint(116.39, 39.9);
			// The shifted latitude must differ by more than 1e-6, so a conversion that leaves the
			// point unchanged fails.
			assertNotEquals(fix.m_nLatitude, state.toMapPoint(fix).m_nLatitude, 1e-6);
			// The round trip only needs to land within 1e-4, so the inverse may be approximate.
			assertEquals(fix.m_nLatitude, state.fromMapPoint(state.toMapPoint(fix)).m_nLatitude, 1e-4);
		} finally {
			app.stop();
		}
	}

}
