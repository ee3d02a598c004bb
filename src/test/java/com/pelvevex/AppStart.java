package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README "Start", run by ./start.sh): does what Android does when the app's icon is
 * tapped. It launches the manifest's launcher activity, builds the services the app starts
 * (Robolectric only records startService) and runs the main looper with the clock in step with
 * real time. This machine's settings: the server (Constants.m_cAppSetting) and the NTP names point
 * at the stand-in on 127.0.0.1, the audio engine is the Android one, and the microphone hears a
 * quiet room at its own pace. Prints the screen's texts when they change and saves a screenshot.
 * Properties: server.port (10001), run.seconds (20), screen.file (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private ActivityController<? extends Activity> m_tActivity;
	private final List<ServiceController<? extends Service>> m_tServices = new ArrayList<ServiceController<? extends Service>>();
	private long m_nLastStep;

	@Test
	public void start() throws Exception {
		AppStart app = launch(Integer.getInteger("server.port", 10001));
		long nStart = System.currentTimeMillis();
		long nEnd = nStart + Long.getLong("run.seconds", 20) * 1000;
		String tShown = "";
		int nToasts = 0;
		while (System.currentTimeMillis() < nEnd) {
			app.runFor(50, () -> false);
			String tScreen = app.screenText();
			if (!tScreen.equals(tShown)) {
				System.out.printf("[%5.1f s] screen:%n%s%n", (System.currentTimeMillis() - nStart) / 1000.0, tScreen);
				tShown = tScreen;
			}
			if (nToasts < ShadowToast.shownToastCount()) {
				nToasts = ShadowToast.shownToastCount();
				System.out.printf("[%5.1f s] toast: %s%n", (System.currentTimeMillis() - nStart) / 1000.0, ShadowToast.getTextOfLatestToast());
			}
		}
		File file = new File(System.getProperty("screen.file", "target/screen.png"));
		app.saveScreenshot(file);
		System.out.println("screenshot: " + file);
	}

	/** Sets this machine's settings, taps the icon and starts the services the app asks for. */
	public static AppStart launch(int nServerPort) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
		Constants.m_cAppSetting.m_nServerPort = nServerPort;
		// The native engine can't load here: the stored engine setting names the Android one.
		app.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE).edit()
				.putInt("com.iquarius.preference.audio_control_implementation", AudioControl.AudioEngine.Android.ordinal()).commit();
		ShadowAudioRecord.setSourceProvider(record -> new QuietRoom(record.getSampleRate() * record.getChannelCount()));

		// As on a device, a frame waits for the next vsync: a view that asks for a layout on each
		// layout pass (ControlView.onGlobalLayout) gets one per frame instead of stalling the looper.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));

		AppStart start = new AppStart();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		start.m_tActivity = Robolectric.buildActivity(type, launcher).setup();
		start.m_nLastStep = System.currentTimeMillis();
		for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
			Class<? extends Service> serviceType = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			start.m_tServices.add(Robolectric.buildService(serviceType, service).create().startCommand(0, start.m_tServices.size() + 1));
		}
		if (AppGlobals.getInstance().getState() instanceof CWorker) {
			Arrays.fill(((CWorker) AppGlobals.getInstance().getState()).getStateMachine().ntpRequest.m_oNtpThread.serverNames, "127.0.0.1");
		}
		return start;
	}

	public Activity getActivity() {
		return m_tActivity.get();
	}

	/** As Android after a rotation or a killed process: a new activity from the old one's saved state, parcelled. */
	public void recreate() {
		Bundle saved = new Bundle();
		m_tActivity.pause().stop().saveInstanceState(saved).destroy();
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		restored.setClassLoader(getClass().getClassLoader());
		m_tActivity = Robolectric.buildActivity(m_tActivity.get().getClass(), m_tActivity.getIntent()).setup(restored);
	}

	/** Runs the main looper for up to nMillis of real time, or until bDone holds. */
	public boolean runFor(long nMillis, BooleanSupplier bDone) throws InterruptedException {
		long nEnd = System.currentTimeMillis() + nMillis;
		while (!bDone.getAsBoolean()) {
			if (System.currentTimeMillis() >= nEnd) {
				return false;
			}
			Thread.sleep(10);
			long nNow = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nNow - m_nLastStep));
			m_nLastStep = nNow;
		}
		return true;
	}

	/** The dialogs on screen, oldest first. */
	public static List<Dialog> shownDialogs() {
		List<Dialog> dialogs = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialogs.add(dialog);
			}
		}
		return dialogs;
	}

	/** The dialog on screen that holds the view, or null. */
	public static Dialog dialogWith(int nViewId) {
		for (Dialog dialog : shownDialogs()) {
			if (dialog.findViewById(nViewId) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Waits up to 15 s of real time, without running the looper, until bDone holds. */
	public static boolean waitFor(BooleanSupplier bDone) throws InterruptedException {
		long nEnd = System.currentTimeMillis() + 15000;
		while (!bDone.getAsBoolean() && System.currentTimeMillis() < nEnd) {
			Thread.sleep(100);
		}
		return bDone.getAsBoolean();
	}

	/** The visible texts of the activity and of each dialog on screen. */
	public String screenText() {
		StringBuilder text = new StringBuilder("  activity:");
		appendTexts(getActivity().getWindow().getDecorView(), text);
		for (Dialog dialog : shownDialogs()) {
			text.append("\n  dialog:");
			appendTexts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void appendTexts(View view, StringBuilder text) {
		if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() == 0 && view instanceof EditText) {
				shown = ((TextView) view).getHint();
			}
			if (shown != null && shown.length() > 0) {
				String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
				text.append(" | ").append(mark).append(shown.toString().replace('\n', ' '));
			}
		} else if (view instanceof WebView) {
			text.append(" | <page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the activity and, over a dimmed screen, the dialogs on screen, centred as Android places them. */
	public void saveScreenshot(File file) throws Exception {
		View decor = getActivity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : shownDialogs()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Stops the services and the activity, as Android does when the app is closed. */
	public void stop() {
		for (ServiceController<? extends Service> service : m_tServices) {
			service.destroy();
		}
		m_tActivity.pause().stop().destroy();
	}

	/**
	 * A microphone that delivers no faster than the record rate. Sample n counts from the start of
	 * each recording (a new reading thread).
	 */
	public abstract static class PacedMicrophone implements ShadowAudioRecord.AudioRecordSource {
		protected final int m_nRate;
		private Thread m_tReader;
		private long m_nStart;
		private long m_nDelivered;

		protected PacedMicrophone(int nRate) {
			m_nRate = nRate;
		}

		/** Sample n of the current recording. */
		protected abstract short sample(long n);

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			if (m_tReader != Thread.currentThread()) {
				m_tReader = Thread.currentThread();
				m_nStart = System.currentTimeMillis();
				m_nDelivered = 0;
			}
			long nWait = m_nStart + (m_nDelivered + size) * 1000 / m_nRate - System.currentTimeMillis();
			try {
				if (nWait > 0) {
					Thread.sleep(nWait);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (int i = 0; i < size; i++) {
				data[offset + i] = sample(m_nDelivered + i);
			}
			m_nDelivered += size;
			return size;
		}
	}

	/** A microphone in a quiet room: faint noise. */
	private static class QuietRoom extends PacedMicrophone {
		private final Random m_tRandom = new Random();

		QuietRoom(int nRate) {
			super(nRate);
		}

		@Override
		protected short sample(long n) {
			return (short) (m_tRandom.nextGaussian() * 30);
		}
	}
}
