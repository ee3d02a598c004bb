package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.g;
import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.enums.TestMode;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

/**
 * A survey sample through the app's own screens against the server stand-in: the microphone hears
 * a steady tone, the Sample button records it, the sample dialog confirms it, edits it and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveySampleTest {

	private static final double TONE = 3000;

	private LeakServer m_tServer;
	private AppStart m_tApp;

	@After
	public void stop() throws Exception {
		if (m_tApp != null) {
			m_tApp.stop();
		}
		if (m_tServer != null) {
			m_tServer.stop();
		}
	}

	/** Lets the app locate itself, starts the server and the app, and logs in as alice. */
	private CWorker startAndLogIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		m_tServer = new LeakServer(new File("stubs/server/seed.json"));
		m_tServer.start(0);
		m_tApp = AppStart.launch(m_tServer.getPort());
		CWorker worker = startedWorker();
		assertTrue(m_tApp.runFor(15000, worker::shouldShowLogin));
		worker.setEulaAccepted(true);
		worker.login("demo", "alice", "alice1", true);
		assertTrue(m_tApp.runFor(15000, worker::isLoggedIn));
		return worker;
	}

	private CWorker startedWorker() {
		ShadowAudioRecord.setSourceProvider(record -> new Tone(record.getSampleRate()));
		CWorker worker = (CWorker) AppGlobals.getInstance().getState();
		worker.getStateMachine().ntpRequest.m_oNtpThread.serverNames = new String[0];
		return worker;
	}

	/** A fix at the valve, then the Sample button; returns when the recording is done. */
	private void sampleAtTheValve(CWorker worker) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.0802);
		fix.setLongitude(34.7803);
		fix.setAccuracy(3);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		worker.setFrequency(1);
		assertTrue(m_tApp.runFor(10000, () -> worker.getCurrentPoint() != null));
		m_tApp.getActivity().findViewById(R.id.buttonSample).performClick();
		assertTrue("progress shown", m_tApp.runFor(3000, () -> AppStart.dialogWith(R.id.myProgressBarSampling) != null));
		assertTrue(m_tApp.runFor(15000, () -> !worker.isRecording() && AppStart.dialogWith(R.id.myProgressBarSampling) == null));
	}

	/** Survey mode asks for a task; picks the one named so. */
	private void chooseTask(CWorker worker, String tName) throws Exception {
		m_tApp.getActivity().findViewById(R.id.segmentedSurvey).performClick();
		assertTrue(m_tApp.runFor(5000, () -> AppStart.dialogWith(R.id.listViewTasks) != null));
		ListView tasks = (ListView) AppStart.dialogWith(R.id.listViewTasks).findViewById(R.id.listViewTasks);
		int nAt = 0;
		while (!((Task) tasks.getItemAtPosition(nAt)).m_tTaskName.equals(tName)) {
			nAt++;
		}
		tasks.performItemClick(tasks.getChildAt(nAt), nAt, 0);
		assertTrue(m_tApp.runFor(10000, () -> worker.getTestMode() == TestMode.SURVEY_TESTER));
	}

	@Test
	public void toneSurveyIsSubmittedWithItsLevelAndItsEditReachesTheServer() throws Exception {
		CWorker worker = startAndLogIn();
		chooseTask(worker, "North zone");
		sampleAtTheValve(worker);

		// The unconfirmed sample is on the map; its dialog confirms it, which submits it.
		openSampleDialog().findViewById(R.id.buttonSampleDialogConfirm).performClick();
		assertTrue(m_tApp.runFor(10000, () -> serverSample() != null));
		Sample submitted = serverSample();
		assertEquals(100 * TONE / Math.sqrt(2) / 32768, submitted.m_nIntensity, 0.2);
		assertEquals(32.0802, submitted.m_cLocation.m_nLatitude, 1e-6);
		assertEquals(1, submitted.getBlobs().size());

		// Opened again, it plays its WAV and saves an edited description to the server.
		assertTrue(m_tApp.runFor(10000, () -> worker.getQueuedSamples().size() == 1));
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (data.length > 8000) {
				played.write(data, 0, data.length);
			}
		});
		// Its status has no row in the dialog's list; saving only a new description keeps it.
		worker.getQueuedSamples().iterator().next().m_eStatus = SampleStatus.UNKNOWN;
		Dialog dialog = openSampleDialog();
		dialog.findViewById(R.id.imageViewPlayWav1).performClick();
		assertEquals(submitted.getBlobs().get(0).m_acblob.length - 44, played.size());
		((EditText) dialog.findViewById(R.id.editTextSampleComment)).setText("Hiss by the valve");
		dialog.findViewById(R.id.buttonSampleDialogSave).performClick();
		assertTrue(m_tApp.runFor(10000, () -> "Hiss by the valve".equals(serverSample().m_tComments)));
		assertEquals(SampleStatus.UNKNOWN, serverSample().m_eStatus);
	}

	@Test
	public void aSampleTakenOfflineReachesTheServerWhenBackOnline() throws Exception {
		startAndLogIn();
		int nPort = m_tServer.getPort();
		m_tApp.stop();
		m_tServer.stop();

		// The next start finds no server: the connecting dialog, cancelled, offers to work offline.
		// (The first start's dialogs stay "showing" under Robolectric: they are forgotten.)
		ShadowDialog.reset();
		m_tApp = AppStart.launch(nPort);
		CWorker worker = startedWorker();
		// The login form stays hidden while the app retries with the remembered login.
		assertTrue(m_tApp.runFor(15000, () -> !worker.shouldShowLogin() && shown(ProgressDialog.class) != null));
		shown(ProgressDialog.class).cancel();
		assertTrue(m_tApp.runFor(3000, () -> shown(AlertDialog.class) != null));
		((AlertDialog) shown(AlertDialog.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(m_tApp.runFor(5000, () -> worker.getTestMode() == TestMode.SURVEY_TESTER));
		assertEquals(Task.OFFLINE_TASK_ID, worker.getTask().m_nTaskID);
		String tOfflineTask = worker.getTask().m_tTaskName;
		sampleAtTheValve(worker);
		openSampleDialog().findViewById(R.id.buttonSampleDialogConfirm).performClick();

		// Back online, the app logs in again and sends what it kept; the server files it under the offline task.
		m_tServer = new LeakServer(new File("stubs/server/seed.json"));
		m_tServer.start(nPort);
		m_tApp.getActivity().findViewById(R.id.imageViewSettingOfflineMode).performClick();
		assertTrue(m_tApp.runFor(20000, () -> serverSample() != null));
		Sample submitted = serverSample();
		assertEquals(tOfflineTask, m_tServer.tasks.get(submitted.m_nTaskID).task.m_tTaskName);
		assertTrue(m_tApp.runFor(10000, () -> worker.getTestMode() == TestMode.IDLE));
		chooseTask(worker, tOfflineTask);
		assertTrue(m_tApp.runFor(10000, () -> worker.getQueuedSamples().size() == 1));
	}

	/** The dialog of that very class on screen, or null. */
	private static Dialog shown(Class<? extends Dialog> type) {
		for (Dialog dialog : AppStart.shownDialogs()) {
			if (dialog.getClass() == type) {
				return dialog;
			}
		}
		return null;
	}

	/** The marker tapped last. */
	private g m_tMarker;

	/** Taps the sample's marker (a new one: the server's copy replaces the unconfirmed sample's), then its info window. */
	private Dialog openSampleDialog() throws InterruptedException {
		c[] map = new c[1];
		((d) ((ViewGroup) m_tApp.getActivity().findViewById(R.id.mapView)).getChildAt(0)).a(ready -> map[0] = ready);
		g[] sample = new g[1];
		assertTrue("marker shown", m_tApp.runFor(5000, () -> {
			for (g marker : map[0].getMarkers()) {
				if (marker != m_tMarker && marker.getTitle() != null && marker.getTitle().startsWith("SURVEY")) {
					sample[0] = marker;
				}
			}
			return sample[0] != null;
		}));
		m_tMarker = sample[0];
		map[0].clickMarker(sample[0]);
		map[0].clickInfoWindow();
		Supplier<Dialog> dialog = () -> AppStart.dialogWith(R.id.buttonSampleDialogSave);
		assertTrue(m_tApp.runFor(3000, () -> dialog.get() != null));
		return dialog.get();
	}

	private Sample serverSample() {
		synchronized (m_tServer) {
			Sample found = null;
			for (LeakServer.TaskData task : m_tServer.tasks.values()) {
				for (Sample sample : task.samples.values()) {
					found = sample;
				}
			}
			return found;
		}
	}

	/** A microphone hearing a steady 300 Hz tone. */
	private static class Tone extends AppStart.PacedMicrophone {
		Tone(int nRate) {
			super(nRate);
		}

		@Override
		protected short sample(long n) {
			return (short) Math.round(TONE * Math.sin(2 * Math.PI * 300 * n / m_nRate));
		}
	}
}
