package com.pelvevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LeakServer;

/** From a clean start the EULA shows; once accepted, the login form follows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void eulaAcceptedThenLoginFormShows() throws Exception {
		LeakServer server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		AppStart app = AppStart.launch(server.getPort());
		try {
			assertTrue(app.runFor(15000, () -> AppStart.dialogWith(R.id.checkBoxEulaAgreement) != null));
			Dialog eula = AppStart.dialogWith(R.id.checkBoxEulaAgreement);
			View agree = eula.findViewById(R.id.buttonEulaAgree);
			assertFalse(agree.isEnabled());
			eula.findViewById(R.id.checkBoxEulaAgreement).performClick();
			assertTrue(agree.isEnabled());
			agree.performClick();

			assertTrue(app.runFor(15000, () -> app.getActivity().findViewById(R.id.buttonLogin).isShown()));
			// Accepted through the state, the EULA does not come back on later ticks.
			app.runFor(1000, () -> false);
			assertNull(AppStart.dialogWith(R.id.checkBoxEulaAgreement));
		} finally {
			app.stop();
			server.stop();
		}
	}
}
