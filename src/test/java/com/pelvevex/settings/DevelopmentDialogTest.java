/*
 * Drives the app against a local LeakServer from login to the development dialog, which is reached
 * by a long press on the user row of the advanced settings dialog. It checks that the dialog shows
 * the server's host and port, that typing a low-pass frequency sets the state's override, and that
 * two checkboxes show the IR camera image and write an internet report. Each step waits with
 * runFor before the next one looks for its view, and the finally block stops app and server even
 * when an assertion fails.
 */
package com.pelvevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LeakServer;

/** Drawer, advanced settings, a long press on the user row: the development dialog and its settings. */
@RunWith(RobolectricTestRunner.class)
public class DevelopmentDialogTest {

	@Test
	public void developmentDialogShowsServerAndWritesInternetReport() throws Exception {
		LeakServer server = new LeakServer(new File("stubs/server/seed.json"));
		// The port the server actually listens on is read back with getPort and handed to the app.
		server.start(0);
		AppStart app = AppStart.launch(server.getPort());
		try {
			AppState state = AppGlobals.getInstance().getState();
			state.setEulaAccepted(true);
			state.login("demo", "alice", "alice1", true);
			assertTrue(app.runFor(15000, state::isLoggedIn));
			app.getActivity().findViewById(R.id.buttonSettingsAdvanced).performClick();
			// runFor gives true once the condition holds within the time given, so the assertion
			// fails if the dialog never appears.
			assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.tableRowUserDetails) != null));
			AppStart.dialogWith(R.id.tableRowUserDetails).findViewById(R.id.tableRowUserDetails).performLongClick();
			assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.textViewDevHost) != null));
			Dialog development = AppStart.dialogWith(R.id.textViewDevHost);
			assertEquals("127.0.0.1", ((TextView) development.findViewById(R.id.textViewDevHost)).getText().toString());
			// The port field must show the same number the app was launched with.
			assertEquals(String.valueOf(server.getPort()), ((TextView) development.findViewById(R.id.textViewDevPort)).getText().toString());

			((TextView) development.findViewById(R.id.editTextDevLowPassFrq)).setText("1200");
			// No wait or button press comes between the text change and this read, so the new
			// value must reach the state as the text is set.
			assertEquals(1200, state.getLowPassOverride());

			development.findViewById(R.id.checkBoxShowIrCamera).performClick();
			// The IR camera view is looked up on the activity, not on the dialog.
			assertTrue(app.runFor(1000, () -> app.getActivity().findViewById(R.id.imageViewIrCamera).getVisibility() == View.VISIBLE));

			development.findViewById(R.id.checkBoxInternetReport).performClick();
			// listFiles gives null if the directory cannot be listed, hence the assertNotNull
			// before counting exactly one matching report.
			File[] reports = RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("internet_"));
			assertNotNull(reports);
			assertEquals(1, reports.length);
		} finally {
			app.stop();
			server.stop();
		}
	}
}
