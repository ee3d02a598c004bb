/*
 * Exercises the EULA and login form at startup against a LeakServer seeded from a JSON file, with
 * a fresh server for each test. submit writes the EULA flag straight into the app's preferences
 * before launch, so the form appears without the EULA dialog; it then fills in customer, user,
 * password and the remember box and presses login. The tests then wait for the outcome: the map in
 * IDLE with remembered credentials, the server's refusal text, an update dialog leading to the
 * store, or, without the flag, the EULA dialog whose cancel ends the app.
 */
package com.pelvevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.enums.TestMode;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LeakServer;

/** The start's EULA and login form, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private LeakServer server;
	private AppStart app;

	/**
	 * The file and keys used here must match those the app reads and writes, or the pre-accepted
	 * EULA and the remembered credentials are not seen.
	 */
	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
	}

	@Before
	public void startServer() throws Exception {
		// Each test gets its own server; one test replaces it with a server built from a modified
		// seed.
		server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
	}

	@After
	public void stop() throws Exception {
		// app stays null if a test fails before launch.
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	/** Starts with the EULA accepted earlier and fills in and sends the login form. */
	private Activity submit(String user, String password, boolean remember) throws Exception {
		// commit writes synchronously, so the flag is stored before launch reads it.
		preferences().edit().putBoolean("com.iquarius.preference.eula", true).commit();
		app = AppStart.launch(server.getPort());
		Activity activity = app.getActivity();
		// Waits for the login button, which marks the form as ready to be filled in.
		assertTrue(app.runFor(15000, () -> activity.findViewById(R.id.buttonLogin).isShown()));
		((EditText) activity.findViewById(R.id.editTextCustomerName)).setText("demo");
		((EditText) activity.findViewById(R.id.editTextUserName)).setText(user);
		((EditText) activity.findViewById(R.id.editTextUserPassword)).setText(password);
		((CheckBox) activity.findViewById(R.id.checkBoxRememberUserNameAndPassword)).setChecked(remember);
		// Only sends the form; each test waits for its own outcome.
		activity.findViewById(R.id.buttonLogin).performClick();
		return activity;
	}

	@Test
	public void goodLoginShowsTheMapInIdleAndRemembersTheUser() throws Exception {
		Activity activity = submit("alice", "alice1", true);

		CWorker worker = (CWorker) AppGlobals.getInstance().getState();
		// Both the sample button and the IDLE test mode are required, since either alone may come
		// first.
		assertTrue(app.runFor(15000, () -> activity.findViewById(R.id.buttonSample).isShown() && worker.getTestMode() == TestMode.IDLE));
		assertFalse(activity.findViewById(R.id.buttonLogin).isShown());
		assertEquals("alice", worker.getUserName());
		assertEquals(activity.getString(R.string.message_no_task),
				((TextView) activity.findViewById(R.id.textViewCurrentTaskName)).getText().toString());
		// The empty-string default makes a missing key fail instead of passing.
		assertEquals("alice", preferences().getString("com.iquarius.preference.user_name", ""));
		assertEquals("alice1", preferences().getString("com.iquarius.preference.password", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		Activity activity = submit("alice", "wrong", false);
		TextView error = activity.findViewById(R.id.textViewLoginServerError);

		// The refusal text must match exactly as the server sends it.
		assertTrue(app.runFor(15000, () -> error.isShown() && "Wrong user name/password".equals(error.getText().toString())));
		// The form is handed back for another try.
		assertTrue(activity.findViewById(R.id.buttonLogin).isEnabled());
		// The failed attempt must leave the state logged out.
		assertFalse(AppGlobals.getInstance().getState().isLoggedIn());
	}

	@Test
	public void aServerThatNeedsANewerVersionOffersTheStore() throws Exception {
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		// replaceFirst takes a regex, so the brace is escaped. The new member, ending in a comma,
		// goes right after the first brace, so the seed must begin with a non-empty JSON object
		// for the result to stay valid.
		Files.writeString(seed.toPath(), Files.readString(new File("stubs/server/seed.json").toPath()).replaceFirst("\\{", "{ \"minVersion\": 175,"));
		// The server from startServer is stopped and replaced, so the After method stops the new
		// one.
		server.stop();
		server = new LeakServer(seed);
		server.start(0);
		Activity activity = submit("alice", "alice1", false);

		// getTitle gives a CharSequence, so String.valueOf makes it comparable with the expected
		// text.
		assertTrue(app.runFor(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Obsolete version".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// Earlier started activities are dropped so the next one checked is the one the dialog's
		// button starts.
		shadowOf(activity).clearNextStartedActivities();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(app.runFor(2000, () -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent uses the market scheme with the app's own package name.
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertFalse(AppGlobals.getInstance().getState().isLoggedIn());
	}

	@Test
	public void cancellingTheEulaExits() throws Exception {
		app = AppStart.launch(server.getPort());
		// Without the EULA flag set in preferences, the first dialog shown is expected to be the
		// EULA, which the checkbox lookup confirms.
		assertTrue(app.runFor(15000, () -> !AppStart.shownDialogs().isEmpty()));
		Dialog eula = AppStart.shownDialogs().get(0);
		assertTrue(eula.findViewById(R.id.checkBoxEulaAgreement) != null);

		// cancel, not a button, is the path that must end the activity.
		eula.cancel();
		app.runFor(500, () -> false);
		assertTrue(app.getActivity().isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// Cancelling also stops the CWorker service.
		assertEquals(CWorker.class.getName(), stopped.getComponent().getClassName());
		// The false default means a missing key passes; only a stored true fails.
		assertFalse(preferences().getBoolean("com.iquarius.preference.eula", false));
	}
}
