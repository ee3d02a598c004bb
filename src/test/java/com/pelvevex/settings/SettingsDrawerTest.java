/*
 * Logs in, then raises the sample time by one step and checks the auto-confirm box on the drawer.
 * It stops the app and launches it again against the same server, then checks that both settings
 * come back. It also shows that the second start logs in without calling login, using the login
 * remembered by the first run.
 */
package com.pelvevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.views.ControlView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LeakServer;

/** Settings changed on the drawer's own controls are on the drawer again after the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

	@Test
	public void drawerSettingsSurviveRestart() throws Exception {
		LeakServer server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		AppStart app = AppStart.launch(server.getPort());
		try {
			AppState state = AppGlobals.getInstance().getState();
			state.setEulaAccepted(true);
			state.login("demo", "alice", "alice1", true);
			assertTrue(app.runFor(15000, state::isLoggedIn));
			app.runFor(1000, () -> false);
			ControlView sampleTime = (ControlView) app.getActivity().findViewById(R.id.controlViewSampleTime);
			CheckBox autoConfirm = (CheckBox) app.getActivity().findViewById(R.id.checkBoxAutoConfirmSurvey);
			// The baseline is read before the change; the click on the third child of the
			// control's first child must add exactly one, as the checks after the restart compare
			// against nDuration + 1.
			int nDuration = sampleTime.getValue();
			assertFalse(autoConfirm.isChecked());
			((ViewGroup) sampleTime.getChildAt(0)).getChildAt(2).performClick();
			autoConfirm.performClick();
			// Gives the changes time to be stored before the app is stopped.
			app.runFor(500, () -> false);
			app.stop();

			// The next start logs in by itself with the remembered login.
			app = AppStart.launch(server.getPort());
			// The state is read again after the second launch instead of reusing the first run's
			// object.
			AppState restarted = AppGlobals.getInstance().getState();
			assertTrue(app.runFor(15000, restarted::isLoggedIn));
			app.runFor(1000, () -> false);
			sampleTime = (ControlView) app.getActivity().findViewById(R.id.controlViewSampleTime);
			autoConfirm = (CheckBox) app.getActivity().findViewById(R.id.checkBoxAutoConfirmSurvey);
			assertEquals(nDuration + 1, sampleTime.getValue());
			// The state's sample duration must match the control, not just the view.
			assertEquals(nDuration + 1, restarted.getSampleDuration());
			assertTrue(autoConfirm.isChecked());
		} finally {
			// app now refers to the second launch, so this stops the instance started last.
			app.stop();
			server.stop();
		}
	}
}
