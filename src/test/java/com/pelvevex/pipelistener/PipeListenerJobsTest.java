package com.pelvevex.pipelistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.pelvevex.AppStart;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.enums.SensorType;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.f.session.PipeSample;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.views.Equalizer.EqualizerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

import server.LeakServer;

/** The pipe listener on the map screen, logged in against the stand-in server, with a tone at the microphone. */
@RunWith(RobolectricTestRunner.class)
public class PipeListenerJobsTest {

	private LeakServer m_tServer;
	private AppStart m_tApp;

	/** A sine of the given frequency at the 8000 Hz record rate. */
	private static class Tone extends AppStart.PacedMicrophone {
		volatile double m_dFrequency;
		volatile double m_dAmplitude;

		Tone(double dFrequency, double dAmplitude) {
			super(8000);
			m_dFrequency = dFrequency;
			m_dAmplitude = dAmplitude;
		}

		@Override
		protected short sample(long n) {
			return (short) (m_dAmplitude * Math.sin(2 * Math.PI * m_dFrequency * n / m_nRate));
		}
	}

	/** The number of lit segments of each bar, as the view draws them. */
	private static int[] litSegments(EqualizerView view) {
		final int columns = view.getColumnsCount();
		final int width = view.getWidth();
		final int[] lit = new int[columns];
		if (width == 0) {
			return lit;
		}
		view.draw(new Canvas(Bitmap.createBitmap(width, view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				int color = paint.getColor();
				if (color == Color.GREEN || color == Color.YELLOW || color == Color.RED) {
					lit[(int) left / (width / columns)]++;
				}
			}
		});
		return lit;
	}

	@After
	public void stop() throws Exception {
		if (m_tApp != null) {
			m_tApp.stop();
		}
		m_tServer.stop();
	}

	/** Logs in, chooses the first task and switches the map screen to the pipe listener, with the tone at the microphone. */
	private CWorker enterListener(Tone tone) throws Exception {
		m_tServer = new LeakServer(new File("stubs/server/seed.json"));
		m_tServer.start(0);
		m_tApp = AppStart.launch(m_tServer.getPort());
		ShadowAudioRecord.setSource(tone);
		CWorker worker = (CWorker) AppGlobals.getInstance().getState();
		worker.setEulaAccepted(true);
		worker.login("demo", "alice", "alice1", true);
		assertTrue(m_tApp.runFor(15000, worker::isLoggedIn));
		Task task = new Task();
		task.m_nTaskID = 1;
		worker.chooseTask(task);
		assertTrue(m_tApp.runFor(15000, () -> worker.getTask() != null && worker.getTask().m_nTaskID == 1));

		m_tApp.getActivity().findViewById(R.id.segmentedPipe).performClick();
		assertTrue(m_tApp.runFor(15000, () -> worker.isRecording() && m_tApp.getActivity().findViewById(R.id.equalizerViewUpperView).isShown()));
		assertEquals(AppMode.PIPE_LISTENER, worker.getStateMachine().getMainState());
		// The sampler has set itself up (volume raised to 60 %) once the tone's band shows.
		EqualizerView upper = (EqualizerView) m_tApp.getActivity().findViewById(R.id.equalizerViewUpperView);
		assertTrue(m_tApp.runFor(10000, () -> litSegments(upper)[2] > 0));
		return worker;
	}

	@Test
	public void toneRaisesItsBandAndATakenSampleReachesTheServer() throws Exception {
		// An LG phone (the only kind whose A2DP link the app drives) with a Bluetooth headset connected.
		ShadowBuild.setModel("LG-H870");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
		CWorker worker = enterListener(new Tone(300, 10000));
		EqualizerView upper = (EqualizerView) m_tApp.getActivity().findViewById(R.id.equalizerViewUpperView);
		// 300 Hz lies in the third band (200..400 Hz) and in no other.
		int[] lit = litSegments(upper);
		assertEquals(0, lit[0] + lit[1] + lit[3] + lit[4] + lit[5]);

		// Without a sensor on the jack the "Save" button asks for one; plugged in, the notice goes
		// and the button takes a 2 s sample.
		View notice = m_tApp.getActivity().findViewById(R.id.textViewListenerNotificationMessage);
		m_tApp.getActivity().findViewById(R.id.buttonPipascopeSave).performClick();
		assertTrue(m_tApp.runFor(2000, notice::isShown));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		assertTrue(m_tApp.runFor(2000, () -> !notice.isShown()));
		m_tApp.getActivity().findViewById(R.id.buttonPipascopeSave).performClick();
		EqualizerView bottom = (EqualizerView) m_tApp.getActivity().findViewById(R.id.equalizerViewBottomView);
		assertTrue(m_tApp.runFor(10000, () -> litSegments(bottom)[8] > 0));
		// The button also reconnects the Bluetooth headset, which keeps Bluetooth on.
		assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
		assertTrue(adapter.isEnabled());
		// What the server keeps comes back to the app with the task's samples: the tone's level, its
		// steadiness (every block of it alike) and its WAV.
		assertTrue(m_tApp.runFor(30000, () -> {
			for (Sample sample : worker.getQueuedSamples()) {
				if (sample instanceof PipeSample && sample.m_bHasWave && Math.abs(sample.m_nIntensity - 21.6) < 2 && sample.m_nQuality == 100) {
					return true;
				}
			}
			return false;
		}));

		m_tApp.getActivity().findViewById(R.id.segmentedSurvey).performClick();
		assertTrue(m_tApp.runFor(5000, () -> !upper.isShown() && !worker.isRecording()));
		assertEquals(AppMode.SURVEY_TESTER, worker.getStateMachine().getMainState());

		// Switching the headset off drops its link and turns Bluetooth off.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
		worker.setBluetoothEnabled(false);
		assertTrue(m_tApp.runFor(2000, () -> !adapter.isEnabled()));
	}

	private static boolean gainsAre(double[] gains, double... expected) {
		for (int i = 0; gains != null && i < expected.length; i++) {
			if (Math.abs(gains[i] - expected[i]) > 0.02 * expected[i] + 0.001) {
				return false;
			}
		}
		return gains != null;
	}

	/** The RMS of what the track played in the last 200 ms of a 700 ms wait. */
	private double playedRms(ByteArrayOutputStream played) throws Exception {
		synchronized (played) {
			played.reset();
		}
		m_tApp.runFor(700, () -> false);
		short[] out;
		synchronized (played) {
			out = new short[played.size() / 2];
			ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		}
		double sum = 0;
		for (int i = Math.max(0, out.length - 1600); i < out.length; i++) {
			sum += out[i] * (double) out[i];
		}
		return Math.sqrt(sum / Math.min(1600, Math.max(1, out.length)));
	}

	@Test
	public void holdingTheGraphPlaysTheSensorThroughVolumeEqualizerAndSensorFilter() throws Exception {
		Tone tone = new Tone(300, 1000);
		CWorker worker = enterListener(tone);
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		CheckBox earphone = (CheckBox) m_tApp.getActivity().findViewById(R.id.imageViewEarphoneStatus);
		View upper = m_tApp.getActivity().findViewById(R.id.equalizerViewUpperView);
		assertEquals(0, playedRms(played), 1);
		assertFalse(earphone.isChecked());

		// Held, the graph passes the sensor to the earphone at 8 x volume / max volume.
		upper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		double rms = 1000 / Math.sqrt(2) * 8 * 3 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(rms, playedRms(played), rms / 10);
		assertTrue(earphone.isChecked());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		assertEquals(2 * rms, playedRms(played), rms / 5);
		// Too loud for the earphone: the limiter lowers the played volume and the panel warns.
		View warning = m_tApp.getActivity().findViewById(R.id.textViewHighVolumeMessage);
		assertFalse(warning.isShown());
		tone.m_dAmplitude = 8000;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		assertTrue(m_tApp.runFor(3000, warning::isShown));
		tone.m_dAmplitude = 1000;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

		// A velocity's preset moves the sliders, which read back as the preset's gains (10, 3, 0.5 ...).
		worker.setSelectedVelocity(new CustomVelocity("slow", 500));
		assertTrue(m_tApp.runFor(3000, () -> gainsAre(worker.getEqualizerValues(), 10, 10, 3, 1, 1, 1)));
		worker.setSelectedVelocity(new CustomVelocity("fast", 1500));
		assertTrue(m_tApp.runFor(3000, () -> gainsAre(worker.getEqualizerValues(), 0, 0.5, 2, 2, 2, 2)));
		// One slider up and another down by as much between two polls still reaches the sound.
		ViewGroup sliders = (ViewGroup) m_tApp.getActivity().findViewById(R.id.relativeLayoutMain);
		SeekBar third = (SeekBar) sliders.getChildAt(2);
		SeekBar fourth = (SeekBar) sliders.getChildAt(3);
		third.setProgress(third.getProgress() + 100);
		fourth.setProgress(fourth.getProgress() - 100);
		assertTrue(m_tApp.runFor(3000, () -> gainsAre(worker.getEqualizerValues(), 0, 0.5, 2.52, 1.59, 2, 2)));

		// With the audio equalizer on, the third slider at the bottom silences the 200..400 Hz band.
		m_tApp.getActivity().findViewById(R.id.buttonAudioEqualizer).performClick();
		((SeekBar) ((ViewGroup) m_tApp.getActivity().findViewById(R.id.relativeLayoutMain)).getChildAt(2)).setProgress(0);
		assertEquals(0, playedRms(played), rms / 10);
		m_tApp.getActivity().findViewById(R.id.buttonAudioEqualizer).performClick();

		// 1500 Hz passes a hydrophone's low-pass (1900 Hz) but not a ground microphone's (900 Hz).
		tone.m_dFrequency = 1500;
		worker.setSensorType(SensorType.HYDROPHONE);
		assertEquals(2 * rms, playedRms(played), rms / 5);
		worker.setSensorType(SensorType.GROUND);
		assertEquals(0, playedRms(played), rms / 10);

		upper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		worker.setSensorType(SensorType.HYDROPHONE);
		assertEquals(0, playedRms(played), 1);
		assertFalse(earphone.isChecked());
	}
}
