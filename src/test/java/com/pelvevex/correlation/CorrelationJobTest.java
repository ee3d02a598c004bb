package com.pelvevex.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.g;
import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.adapters.VelocityAdapter;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.TestMode;
import com.teltevo.StateMachineClient;
import com.teltevo.StateMachineClient.GuiCommand;
import com.teltevo.ValueHolder;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.pipegraph.WavEncoder;
import com.teltevo.velocity.CustomVelocity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import server.LeakServer;

/**
 * The app (alice) correlates with a partner device (bob, a state machine client of the project's
 * own): both hear the same noise, bob DELAY samples late; the leak lands where that delay puts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrelationJobTest {

	private static final int RATE = 8000;
	private static final int DELAY = 160;
	private static final int COUNT = 2;
	private static final int SECONDS = 1;
	/** The sampler's lead-in before the first piece (CorrelationSampler.offsetSeconds). */
	private static final int LEAD_IN = 5;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final short[] noise = new short[RATE * 8];
	private final List<Object> lists = new CopyOnWriteArrayList<Object>();
	private final List<CorrelationRecord> partnerResults = new CopyOnWriteArrayList<CorrelationRecord>();
	private LeakServer server;
	private AppStart app;
	private StateMachineClient bob;

	/** Samples [from, to) of the noise as heard nDelay samples late, as WAV bytes. */
	private byte[] wav(int from, int to, int nDelay) {
		short[] heard = new short[to - from];
		for (int i = 0; i < heard.length; i++) {
			int k = from + i - nDelay;
			heard[i] = k < 0 ? 0 : noise[k % noise.length];
		}
		ValueHolder<byte[]> wav = new ValueHolder<byte[]>();
		assertEquals(0, WavEncoder.writeWavSamples(wav, heard, heard.length, RATE));
		return wav.value;
	}

	/** Piece i's first sample: the first piece also holds the lead-in. */
	private static int pieceStart(int i) {
		return i == 0 ? 0 : (LEAD_IN + i * SECONDS) * RATE;
	}

	/** The partner device: records the pieces as CorrelationSampler cuts them, keeps results and lists. */
	private StateMachineClient partner() throws Exception {
		StateMachineClient[] self = new StateMachineClient[1];
		StateMachineClient.StateMachineListener listener = (StateMachineClient.StateMachineListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { StateMachineClient.StateMachineListener.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("takeSample")) {
						for (int i = 0; i < COUNT - 1; i++) {
							self[0].takeGuiCommand(GuiCommand.AddWavFile, wav(pieceStart(i), pieceStart(i + 1), DELAY), null, null);
						}
						while (self[0].pendingPackets.size() < COUNT - 1) {
							Thread.sleep(5);
						}
						((ValueHolder<byte[]>) args[0]).value = wav(pieceStart(COUNT - 1), pieceStart(COUNT), DELAY);
					}
					if (name.equals("onLeakResult")) {
						partnerResults.add((CorrelationRecord) args[0]);
					}
					if (name.equals("onPartnersList") && args[0] != null) {
						lists.add(args[0]);
					}
					Class<?> t = method.getReturnType();
					return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : t == String.class ? "" : null;
				});
		StateMachineClient sm = new StateMachineClient(listener, dir.newFolder("bob").getPath(), "dev-bob");
		self[0] = sm;
		sm.ntpRequest.m_oNtpThread.serverNames = new String[0];
		sm.ntpRequest.m_oNtpThread.serverUsed = 1;
		sm.customerName = "demo";
		sm.userName = "bob";
		sm.password = "bob1";
		sm.selectedUser = "none";
		sm.sessionIndex = 1;
		sm.initialPriority = COUNT;
		sm.filterLocation(new GeoPoint(34.7810, 32.0800, 3, System.currentTimeMillis()), true, false);
		return sm;
	}

	/** Runs the app's looper and ticks the partner until bDone holds (at most 40 s). */
	private boolean until(BooleanSupplier bDone) throws InterruptedException {
		return app.runFor(40000, () -> {
			bob.timerTick();
			return bDone.getAsBoolean();
		});
	}

	@After
	public void tearDown() throws Exception {
		if (app != null) {
			app.stop();
		}
		if (bob != null) {
			bob.serverConnection.disconnect();
			bob.ntpRequest.CleanUp();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aPickedVelocityIsWrittenInTheUnitItIsShownIn() {
		CustomVelocity castIron = new CustomVelocity("Cast iron main", 1250);
		VelocityAdapter adapter = new VelocityAdapter(RuntimeEnvironment.getApplication(), new ArrayList<CustomVelocity>(List.of(castIron)), true);
		adapter.setUnit(DistanceUnit.FEET);
		assertEquals("4101.05", adapter.getFilter().convertResultToString(castIron).toString());
	}

	/** The app and bob, partners in the North zone task, both in correlation mode waiting to be ready. */
	private CWorker correlationMode() throws Exception {
		Random random = new Random(7);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = (short) (random.nextGaussian() * 3000);
		}
		server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		// A remembered login into the North zone task, pieces of one second, two per correlation.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE).edit()
				.putBoolean("com.iquarius.preference.eula", true).putString("com.iquarius.preference.customer_name", "demo")
				.putString("com.iquarius.preference.user_name", "alice").putString("com.iquarius.preference.password", "alice1")
				.putInt("com.iquarius.preference.last_taskID", 1).putInt("com.iquarius.preference.sample_duration", SECONDS)
				.putInt("com.iquarius.preference.send_wav_number", COUNT).commit();
		app = AppStart.launch(server.getPort());
		ShadowAudioRecord.setSourceProvider(record -> air);
		CWorker worker = (CWorker) AppGlobals.getInstance().getState();
		// No NTP server answers here: the clock counts as synchronised, with offset 0.
		worker.getStateMachine().ntpRequest.m_oNtpThread.serverUsed = 1;
		worker.setManualPoint(new GeoPoint(34.7800, 32.0800));
		bob = partner();
		assertTrue(until(() -> worker.getTestMode() == TestMode.SURVEY_TESTER && bob.getMainState() == AppMode.SURVEY_TESTER));

		bob.takeGuiCommand(GuiCommand.RequestUserList, null, null, null);
		assertTrue(until(() -> !lists.isEmpty()));
		PartnerInfo alice = ((List<PartnerInfo>) lists.get(0)).get(0);
		assertEquals("alice", alice.m_tUserName);
		bob.pipe = worker.getVelocity();
		bob.takeGuiCommand(GuiCommand.PartnerSelect, alice, null, null);
		assertTrue(until(() -> worker.getPartner() != null && bob.partner != null));

		app.getActivity().findViewById(R.id.segmentedCorrelation).performClick();
		bob.takeGuiCommand(GuiCommand.ChangeState, AppMode.CORRELATION, null, null);
		assertTrue(until(() -> worker.getCorrelationState() == CorrelationState.WAITING_TO_BE_READY
				&& bob.getCorrelationState() == CorrelationState.WAITING_TO_BE_READY
				&& worker.getPartner().MainState == AppMode.CORRELATION && bob.partner.MainState == AppMode.CORRELATION));

		return worker;
	}

	@Test
	public void delayedPartnerGivesTheLeakDistanceAndTheLeakIsDrawn() throws Exception {
		CWorker worker = correlationMode();
		app.getActivity().findViewById(R.id.buttonSample).performClick();
		bob.takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(), null, null);
		assertTrue(until(() -> partnerResults.size() == COUNT && worker.getCorrelationState() == CorrelationState.WAITING_TO_BE_READY));

		// Both pieces put the leak where bob's delay does, counted from alice.
		double length = GeoPoint.distFrom(32.0800, 34.7800, 32.0800, 34.7810);
		double distance = (length - worker.getVelocity().getValue() * DELAY / RATE) / 2;
		for (CorrelationRecord rec : partnerResults) {
			assertEquals(distance, rec.m_nDistanceOfLeakFromDevice1, 0.5);
		}
		// The pieces are counted; the last one ended the cycle.
		assertEquals(COUNT, partnerResults.get(COUNT - 1).m_nCounter);
		// More than one piece: the iterative results panel shows each result as it comes.
		android.widget.TextView iterative = app.getActivity().findViewById(R.id.iterativeResultDistance);
		assertTrue(app.runFor(2000, () -> iterative.isShown() && !iterative.getText().toString().isEmpty()));
		assertEquals(distance, Double.parseDouble(iterative.getText().toString().split(" ")[0]), 0.5);
		// The app draws the leak on the map between the devices, and its dialog shows the distance.
		c map = map();
		g leak = null;
		for (g marker : map.getMarkers()) {
			if (marker.b().b > 34.7801 && marker.b().b < 34.7809) {
				leak = marker;
			}
		}
		assertEquals(34.7800 + 0.0010 * distance / length, leak.b().b, 1e-5);
		map.clickMarker(leak);
		map.clickInfoWindow();
		assertTrue(app.runFor(3000, () -> !AppStart.shownDialogs().isEmpty()));
		android.view.View dialog = AppStart.shownDialogs().get(0).getWindow().getDecorView();
		// CorrelationDisplayView writes its texts when it is drawn.
		dialog.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(app.screenText(), app.screenText().contains(String.format(Locale.getDefault(), "Distance:  | %.2f", distance)));

		// Analyze: the server's spectrogram (band x lag row of 1/32 s) is strongest in the row of bob's delay.
		dialog.findViewById(R.id.correlationDisplayViewAnalyzeButton).performClick();
		CorrelationRecord[] analyzed = new CorrelationRecord[1];
		assertTrue(until(() -> {
			for (Sample sample : worker.getQueuedSamples()) {
				if (sample.m_acBlobs.containsKey(AttachmentType.SPECTROGRAM)) {
					analyzed[0] = (CorrelationRecord) sample;
				}
			}
			return analyzed[0] != null;
		}));
		byte[][] grid = CorrelationRecord.deserializeHistogram(analyzed[0].m_acBlobs.get(AttachmentType.SPECTROGRAM).get(0).m_acblob);
		int best = 0;
		long[] rows = new long[grid[0].length];
		for (int r = 0; r < rows.length; r++) {
			for (byte[] band : grid) {
				rows[r] += band[r];
			}
			best = rows[r] > rows[best] ? r : best;
		}
		assertEquals(Math.round(rows.length / 2 - DELAY * 32.0 / RATE), best);
		// The analysis screen shows the answer's window size, 100 Hz, the last in its list.
		assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.analyzeWindowSizeSpinner) != null));
		android.widget.Spinner windowSize = AppStart.dialogWith(R.id.analyzeWindowSizeSpinner).findViewById(R.id.analyzeWindowSizeSpinner);
		assertTrue(app.runFor(3000, () -> Integer.valueOf(100).equals(windowSize.getSelectedItem())));

		// Details, length along the pipe: the route over the task's pipes is drawn (green) from bob back to alice.
		dialog.findViewById(R.id.correlationDisplayViewButton).performClick();
		app.runFor(1000, () -> false);
		android.view.View root = app.getActivity().getWindow().getDecorView();
		root.findViewById(R.id.radioButtonCalibrateAttachToPipe).performClick();
		assertTrue(app.runFor(3000, () -> root.findViewById(R.id.buttonEditCorrelationSampleUseAutoLocation).isEnabled()));
		root.findViewById(R.id.buttonEditCorrelationSampleUseAutoLocation).performClick();
		assertTrue(until(() -> map.getPolylines().stream().anyMatch(line -> line.getColor() == 0xff00ff00)));
		List<com.google.android.gms.maps.model.LatLng> route = map.getPolylines().stream()
				.filter(line -> line.getColor() == 0xff00ff00).findFirst().get().b();
		assertEquals(34.7810, route.get(0).b, 1e-6);
		assertEquals(34.7800, route.get(route.size() - 1).b, 1e-6);

		// Details, manual length: 20 m shorter moves the leak 10 m nearer, and going back reopens the dialog with it.
		root.findViewById(R.id.radioButtonCalibrateManualLength).performClick();
		android.widget.EditText lengthEdit = root.findViewById(R.id.editTextEditCorrelationSampleLength);
		double shorter = Double.parseDouble(lengthEdit.getText().toString()) - 20;
		lengthEdit.setText(String.valueOf(shorter));
		root.findViewById(R.id.buttonEditCorrelationSampleRecalc).performClick();
		String adjusted = String.format(Locale.getDefault(), "%.2f", distance - 10);
		assertEquals(adjusted, ((android.widget.TextView) root.findViewById(R.id.textViewEditCorrelationDistance)).getText().toString());
		root.findViewById(R.id.buttonEditCorrelationSampleBack).performClick();
		assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.correlationDisplayViewButton) != null && app.getActivity().findViewById(R.id.editTextEditCorrelationSampleLength) == null));
		android.view.View reopened = AppStart.dialogWith(R.id.correlationDisplayViewButton).getWindow().getDecorView();
		reopened.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(app.screenText(), app.screenText().contains("Distance:  | " + adjusted));
		// The saved edit puts the leak at that distance's share of the new length along the drawn path.
		assertEquals(34.7800 + 0.0010 * (distance - 10) / shorter, ((DetailedSample) worker.getPendingEdit()).location.m_nLongitude, 1e-6);

		// Recreated by the system, the analysis and the details panel keep their correlation.
		reopened.findViewById(R.id.correlationDisplayViewButton).performClick();
		app.runFor(1000, () -> false);
		String intensity = ((android.widget.TextView) AppStart.dialogWith(R.id.analyzeResultIntensity).findViewById(R.id.analyzeResultIntensity)).getText().toString();
		String shownLength = ((android.widget.EditText) root.findViewById(R.id.editTextEditCorrelationSampleLength)).getText().toString();
		app.recreate();
		assertTrue(app.runFor(3000, () -> AppStart.dialogWith(R.id.analyzeResultIntensity) != null));
		assertEquals(intensity, ((android.widget.TextView) AppStart.dialogWith(R.id.analyzeResultIntensity).findViewById(R.id.analyzeResultIntensity)).getText().toString());
		assertEquals(shownLength, ((android.widget.EditText) app.getActivity().findViewById(R.id.editTextEditCorrelationSampleLength)).getText().toString());
	}

	@Test
	public void thePickedPartnerFollowsTheManagerAndGetsReadyByItself() throws Exception {
		CWorker worker = correlationMode();
		StateMachineClient alice = worker.getStateMachine();
		// Bob picked the app as his partner, so the app samples automatically as his slave.
		android.widget.CheckBox autoSample = app.getActivity().findViewById(R.id.checkBoxAutoSample);
		assertTrue(alice.autoSample && autoSample.isChecked());
		// Each one's flags reach the other through the server: bob sees the app as his slave, and with his
		// manager flag the app sets itself ready without the sample button.
		bob.master = true;
		assertTrue(until(() -> bob.partner != null && bob.partner.m_bIsSlave && worker.getCorrelationState() == CorrelationState.READY));
	}

	private c map() {
		final c[] map = new c[1];
		((d) ((ViewGroup) app.getActivity().findViewById(R.id.mapView)).getChildAt(0)).a(ready -> map[0] = ready);
		return map[0];
	}

	/** The microphone: the noise from the start of each recording. */
	private final AppStart.PacedMicrophone air = new AppStart.PacedMicrophone(RATE) {
		@Override
		protected short sample(long n) {
			return noise[(int) (n % noise.length)];
		}
	};
}
