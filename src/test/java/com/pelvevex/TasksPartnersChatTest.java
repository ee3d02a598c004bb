/*
 * Drives the app against a LeakServer loaded from the seed file, each test starting logged in as
 * alice on the map screen. Tasks are chosen, filtered and created through the task dialog, and
 * partners are linked and unlinked through the partner list. The partner tests add bob as a bare
 * StateMachineClient that is ticked on every looper step, and his chat lines are caught by a proxy
 * listener, so the test can see what reached his side.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.teltevo.StateMachineClient;
import com.teltevo.StateMachineClient.GuiCommand;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import server.LeakServer;

/**
 * Tasks, partners and chat from the map screen, logged in as alice to the stand-in server. The
 * partner device is bob's state machine, driven as CorrelationExchangeTest drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksPartnersChatTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A copy-on-write list, so lines added by bob's listener can be read while the test polls it.
	 */
	private final List<String> bobHeard = new CopyOnWriteArrayList<String>();
	private LeakServer server;
	private AppStart app;
	private CWorker worker;
	private StateMachineClient bob;

	/**
	 * Accepts the EULA through the state rather than its dialog, waits for the login screen, then
	 * logs in and waits until the map screen shows the current task name.
	 */
	@Before
	public void logIn() throws Exception {
		server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		app = AppStart.launch(server.getPort());
		worker = (CWorker) AppGlobals.getInstance().getState();
		worker.getStateMachine().ntpRequest.m_oNtpThread.serverNames = new String[0];
		worker.setEulaAccepted(true);
		assertTrue(app.runFor(15000, worker::shouldShowLogin));
		worker.login("demo", "alice", "alice1", true);
		assertTrue(app.runFor(15000, () -> worker.isLoggedIn() && view(R.id.textViewCurrentTaskName).isShown()));
	}

	@After
	public void stop() throws Exception {
		// bob exists only in the partner tests; his connection and NTP request are closed before
		// the app and the server they talk to are stopped.
		if (bob != null) {
			bob.serverConnection.disconnect();
			bob.ntpRequest.CleanUp();
		}
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	private View view(int nId) {
		return app.getActivity().findViewById(nId);
	}

	private String text(int nId) {
		return ((TextView) view(nId)).getText().toString();
	}

	/** The text of the dialog list's row, as its adapter draws it. */
	private static String row(ListView list, int nPosition, int nTextId) {
		// Asks the adapter for a fresh row view, with no view to reuse, and reads the text from
		// it.
		return ((TextView) list.getAdapter().getView(nPosition, null, list).findViewById(nTextId)).getText().toString();
	}

	/**
	 * Wraps AppStart.runFor so that every check of done first gives bob a timerTick, which is how
	 * his state machine advances while the looper runs.
	 */
	private boolean run(long nMillis, BooleanSupplier done) throws Exception {
		return app.runFor(nMillis, () -> {
			if (bob != null) {
				bob.timerTick();
			}
			return done.getAsBoolean();
		});
	}

	/** bob's device, logged in and working on task 1 ("North zone"), as alice is; alice in correlation mode. */
	private void bobAndAliceOnTheNorthZone() throws Exception {
		// The proxy records the first argument of each onChatLine and answers every call with a
		// default of the right kind: 0 for int, false for boolean, an empty string for String,
		// otherwise null, so no primitive return is unboxed from null.
		StateMachineClient.StateMachineListener listener = (StateMachineClient.StateMachineListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { StateMachineClient.StateMachineListener.class },
				(proxy, method, args) -> {
					if (method.getName().equals("onChatLine")) {
						bobHeard.add((String) args[0]);
					}
					Class<?> t = method.getReturnType();
					return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : t == String.class ? "" : null;
				});
		bob = new StateMachineClient(listener, dir.newFolder("bob").getPath(), "dev-bob");
		bob.ntpRequest.m_oNtpThread.serverNames = new String[0];
		bob.customerName = "demo";
		bob.userName = "bob";
		bob.password = "bob1";
		bob.selectedUser = "none";
		bob.filterLocation(new GeoPoint(34.7810, 32.0800, 3, System.currentTimeMillis()), true, false);
		// Waits until bob's state machine reaches IDLE before he is given a task.
		assertTrue(run(15000, () -> bob.getMainState() == AppMode.IDLE));
		Task north = new Task();
		north.m_nTaskID = 1;
		north.m_tTaskName = "North zone";
		// bob and alice choose the same task, id 1, bob through a GUI command and alice through
		// the worker; the wait ends once bob is in SURVEY_TESTER and alice has a task.
		bob.takeGuiCommand(GuiCommand.ChooseTask, north, null, null);
		worker.chooseTask(north);
		assertTrue(run(15000, () -> bob.getMainState() == AppMode.SURVEY_TESTER && worker.getTask() != null));
		// Switches alice to correlation mode, where the select-partner text shows.
		view(R.id.segmentedCorrelation).performClick();
		assertTrue(run(15000, () -> view(R.id.textViewSelectPartner).isShown()));
	}

	/** bob picks alice: the app gets the partner request from the server. */
	private void bobPicksAlice() throws Exception {
		PartnerInfo alice = new PartnerInfo();
		alice.nID = 11;
		alice.m_tUserName = "alice";
		bob.takeGuiCommand(GuiCommand.PartnerSelect, alice, null, null);
		// Waits until alice's map shows a partner with status Survey and bob's own partner is
		// alice, then checks the name shown.
		assertTrue(run(15000, () -> view(R.id.correlationPartnerName).isShown() && "Survey".equals(text(R.id.correlationPartnerStatus))
				&& bob.partner != null && "alice".equals(bob.partner.m_tUserName)));
		assertEquals("bob", text(R.id.correlationPartnerName));
	}

	@Test
	public void choosingATaskShowsItAndComesBackAtTheNextLogin() throws Exception {
		view(R.id.textViewCurrentTaskName).performClick();
		assertTrue(app.runFor(10000, () -> AppStart.dialogWith(R.id.listViewTasks) != null));
		Dialog dialog = AppStart.dialogWith(R.id.listViewTasks);
		ListView list = dialog.findViewById(R.id.listViewTasks);
		// Two tasks are listed before filtering; typing "so" leaves only South zone.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) dialog.findViewById(R.id.editTextSearchTask)).setText("so");
		assertTrue(app.runFor(5000, () -> list.getAdapter().getCount() == 1));
		assertEquals("South zone", row(list, 0, R.id.textViewTasksListTaskName));
		list.performItemClick(null, 0, 0);

		// The server sets it and pushes its details; the map screen names it.
		assertTrue(app.runFor(15000, () -> worker.getStateMachine().updated && "South zone".equals(text(R.id.textViewCurrentTaskName))));
		// Stops the app and clears the field so the @After step does not stop it twice; a new
		// CWorker built on its own must then log in and restore South zone from what was stored.
		app.stop();
		app = null;

		ServiceController<CWorker> service = Robolectric.buildService(CWorker.class).create();
		try {
			CWorker restarted = service.get();
			// waitFor does not run the main looper, so the restarted worker has to get there on
			// its own threads within 15 s.
			assertTrue(AppStart.waitFor(() -> restarted.isLoggedIn() && restarted.getTask() != null));
			assertEquals("South zone", restarted.getTask().m_tTaskName);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void aNewTaskNeedsAName() throws Exception {
		view(R.id.textViewCurrentTaskName).performClick();
		assertTrue(app.runFor(10000, () -> AppStart.dialogWith(R.id.listViewTasks) != null));
		Dialog dialog = AppStart.dialogWith(R.id.listViewTasks);
		EditText name = dialog.findViewById(R.id.editTextNewTaskName);
		dialog.findViewById(R.id.imageViewCreateNewTask).performClick();
		// Creating with an empty name turns the name hint opaque red (0xffff0000) and leaves the
		// dialog open; with a name, the task is created and becomes current.
		assertEquals(0xffff0000, name.getCurrentHintTextColor());
		assertTrue(dialog.isShowing());

		name.setText("East zone");
		dialog.findViewById(R.id.imageViewCreateNewTask).performClick();
		assertTrue(app.runFor(15000, () -> "East zone".equals(text(R.id.textViewCurrentTaskName))));
		assertEquals("East zone", worker.getTask().m_tTaskName);
	}

	@Test
	public void linkingTwoPartners() throws Exception {
		bobAndAliceOnTheNorthZone();
		view(R.id.textViewSelectPartner).performClick();
		assertTrue(run(10000, () -> AppStart.dialogWith(R.id.listViewPartners) != null));
		ListView list = AppStart.dialogWith(R.id.listViewPartners).findViewById(R.id.listViewPartners);
		// One row: bob, not yet partnered.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("bob", row(list, 0, R.id.textViewSelectPartner_partnerName));
		assertEquals("No partner (same task)", row(list, 0, R.id.textViewSelectPartner_partnersPartner));
		list.performItemClick(null, 0, 0);

		// Both show each other as partner, alice's map with bob's state.
		assertTrue(run(15000, () -> view(R.id.correlationPartnerName).isShown() && "Survey".equals(text(R.id.correlationPartnerStatus))
				&& bob.partner != null));
		assertEquals("bob", text(R.id.correlationPartnerName));
		assertEquals("alice", bob.partner.m_tUserName);

		// The drawer's partner button opens the list again; Disconnect unlinks both.
		view(R.id.buttonSettingPartnerName).performClick();
		assertTrue(run(10000, () -> AppStart.dialogWith(R.id.buttonDisconnectPartner) != null));
		Dialog dialog = AppStart.dialogWith(R.id.buttonDisconnectPartner);
		ListView again = dialog.findViewById(R.id.listViewPartners);
		// The stored list shows first; the server's newer one reaches the same dialog.
		assertTrue(run(10000, () -> "Partner with alice".equals(row(again, 0, R.id.textViewSelectPartner_partnersPartner))));
		assertEquals(1, AppStart.shownDialogs().size());
		dialog.findViewById(R.id.buttonDisconnectPartner).performClick();
		assertTrue(run(15000, () -> view(R.id.textViewSelectPartner).isShown() && bob.partner == null));

		// After the unlink, bob picks alice from his side and the request reaches alice through
		// the server.
		bobPicksAlice();
	}

	@Test
	public void aChatLineReachesThePartner() throws Exception {
		bobAndAliceOnTheNorthZone();
		view(R.id.imageViewChat).performClick();
		// Without a partner the chat icon shows a prompt instead of the message field.
		assertTrue(run(5000, () -> app.screenText().contains("Select a partner to chat with")));
		assertTrue(!view(R.id.editTextChatMessage).isShown());

		bobPicksAlice();
		view(R.id.imageViewChat).performClick();
		assertTrue(run(5000, () -> view(R.id.editTextChatMessage).isShown()));
		assertEquals("bob", text(R.id.textViewChatFragmentPartnerName));
		assertEquals("Survey", text(R.id.textViewChatFragmentPartnerStatus));
		((EditText) view(R.id.editTextChatMessage)).setText("hello bob");
		view(R.id.imageViewSendChatMessage).performClick();
		assertTrue(run(10000, () -> bobHeard.contains("hello bob") && view(R.id.editTextChatMessage).isEnabled()));

		// bob answers while alice's chat panel is closed: it opens with his line.
		view(R.id.imageViewChatBack).performClick();
		assertTrue(run(5000, () -> !view(R.id.editTextChatMessage).isShown()));
		bob.takeGuiCommand(GuiCommand.TakeChatLine, "hi alice", null, null);
		// The closed panel reopens when bob's line arrives, showing it after his name while
		// alice's earlier line stays.
		assertTrue(run(10000, () -> view(R.id.editTextChatMessage).isShown() && app.screenText().contains("bob: hi alice")));
		assertTrue(app.screenText().contains("hello bob"));
		assertNotNull(worker.getPartner());
	}
}
