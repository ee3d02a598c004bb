/*
 * Android service that holds the app's runtime state and implements AppState. UI calls become
 * state machine commands through takeGuiCommand, or reads and writes of SettingsStore and a
 * private SharedPreferences file. Callbacks from the state machine, the samplers, the location
 * providers, Bluetooth and the network monitor arrive here on their own threads, and they reach
 * the activity only through postToActivity, which runs them on the UI thread while an activity is
 * shown. Samples are cached twice: in m_tTaskSamples by server id, and in m_tNewSamples until the
 * activity drains them. onCreate has to run first, because it builds every part that the other
 * methods use and then starts the 100 ms timer that drives the state machine.
 */
package com.pelvevex.globals;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.chat.ChatMessage;
import com.pelvevex.bluetooth.BluetoothGnssConnector;
import com.pelvevex.SystemDialogWatcher;
import com.pelvevex.correlation.DetailedSample;
import com.pelvevex.correlation.SampleEdit;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.MapType;
import com.pelvevex.globals.enums.SensorType;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.main.items.SampleItem;
import com.quanerel.CorrelationSampler;
import com.quanerel.ListenerSampler;
import com.quanerel.ListenerSampler.SampleResult;
import com.quanerel.SamplerBase;
import com.rentatro.ASPhotoManager;
import com.rentatro.BluetoothHeadsetController;
import com.rentatro.HeadsetPlugReceiver;
import com.rentatro.NetworkMonitor;
import com.rentatro.NetworkMonitor.NetworkState;
import com.rentatro.SettingsStore;
import com.rentatro.VibrationHelper;
import com.rentatro.location.AddressLookup;
import com.rentatro.location.BaseLocationManager;
import com.rentatro.location.LocationProvider;
import com.rentatro.location.android.AndroidLocationManager;
import com.rentatro.location.google.GoogleLocationManager;
import com.teltevo.SignalStats;
import com.teltevo.StateMachineClient;
import com.teltevo.StateMachineClient.ClientAction;
import com.teltevo.StateMachineClient.GuiCommand;
import com.teltevo.StateMachineClient.OnlineMode;
import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.AndroidAudioControl;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.VoiceUtils.SuperPowerAudioControl;
import com.teltevo.VoiceUtils.wave.WaveBuffer;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.coordinate.CoordinateConverter;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Project;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.NoiseSample;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.PipeSample;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.f.session.SampleList;
import com.teltevo.f.session.Task;
import com.teltevo.filter.NoiseMode;
import com.teltevo.net.OpCode;
import com.teltevo.pipe.PipeType;
import com.teltevo.pipegraph.Dijkstra;
import com.teltevo.pipegraph.PipeGraph;
import com.teltevo.pipegraph.WavEncoder;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The application's state service. On create it builds the parts nothing else creates, in the
 * order they depend on each other, drives the state machine from its own timer thread and hands
 * the state machine's callbacks to the activity on the UI thread.
 */
public class CWorker extends Service implements AppState {

	/**
	 * The audio engine the samplers record and play through.
	 */
	public AudioControl audioControl;
	/**
	 * When set, the pipe listener filters with this mode instead of the stored one.
	 */
	public NoiseMode noiseModeOverride = null;

	/**
	 * Used both as the logcat tag and as the notification channel id in showNotification.
	 */
	private static final String TAG = "CWorker";
	/**
	 * The preferences file that holds the booleans and the low-pass frequency this class reads and
	 * writes itself, apart from SettingsStore.
	 */
	private static final String PREFERENCES = "com.iquarius.settings.preference";
	/**
	 * Gives ten Tick runs per second. The first run comes one period after onCreate schedules the
	 * timer.
	 */
	private static final long TIMER_PERIOD_MS = 100;
	/**
	 * isGpsActive counts a fix as current for this long. A fix 4 s old counts as active, and one
	 * 12 s old does not.
	 */
	private static final long GPS_TIMEOUT_MS = 10000;
	/**
	 * Samples per second asked of the audio engine (the samplers read it back through
	 * WaveBuffer.defaultLength).
	 */
	private static final int AUDIO_RATE = 8000;
	/**
	 * Passed to audioControl.init together with AUDIO_RATE, which is given for both rate
	 * arguments.
	 */
	private static final int AUDIO_BUFFER_ENTRIES = 1024;
	/**
	 * Handed to PipeGraph as its jump penalty when calculatePipeLength searches a path.
	 */
	private static final double PIPE_JUMP_PENALTY = 3.0;
	/**
	 * The same id is used by notify in showNotification and by cancel in onDestroy, so shutdown
	 * removes the notification that was shown.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Built in onCreate. Many getters and setters below read or write its public fields directly,
	 * with no copy kept here.
	 */
	private StateMachineClient m_tStateMachine;
	/**
	 * Loaded in onCreate and loaded again by loadSettings. The credentials, the audio engine
	 * choice and the location provider all come from it.
	 */
	private SettingsStore m_tSettings;
	/**
	 * One listener sampler that is reused for every pipe-listener sample. Other code tells whether
	 * it is the running sampler by comparing m_tActiveSampler with this reference.
	 */
	private ListenerSampler m_tListenerSampler;
	/**
	 * Set only inside takeSample and reset to null in its finally block, so outside a recording it
	 * is null.
	 */
	private SamplerBase m_tActiveSampler;
	private NetworkMonitor m_tNetworkMonitor;
	private HeadsetPlugReceiver m_tPlugReceiver;
	private BluetoothHeadsetController m_tHeadsetController;
	private BluetoothGnssConnector m_tGnssConnector;
	/**
	 * Null while the GNSS receiver is the provider or location is switched off. Any code that uses
	 * it checks for null first.
	 */
	private BaseLocationManager m_tLocationManager;
	private AddressLookup m_tAddressLookup;
	private ASPhotoManager m_tPhotoManager;
	private SystemDialogWatcher m_tDialogWatcher;
	private VibrationHelper m_tVibrationHelper;
	private java.util.Timer m_tTimer;
	/**
	 * The only track started by startPlayback. stopPlayback releases it before a new one is
	 * created, so at most one plays at a time.
	 */
	private AudioTrack m_tPlayer;

	/**
	 * Set true only at the end of onCreate when no step threw, and cleared first in onDestroy.
	 */
	private boolean m_bInitialized = false;
	private boolean m_bLoginScreen = false;
	/**
	 * Decides whether onOfflineAllowedUntil stores the password. It defaults to true until login
	 * or setLoginRemembered changes it.
	 */
	private boolean m_bRememberPassword = true;
	private boolean m_bVirtual = false;
	/**
	 * Follows onPlugChanged. getSensorState returns it, and checkHydrophoneHeadset uses it to
	 * decide whether to warn.
	 */
	private boolean m_bHeadsetPlugged = false;
	private boolean m_bVolumeAdjusting = false;
	/**
	 * When false, onLocationUpdate still records the fix time but stops feeding fixes to the state
	 * machine filter.
	 */
	private boolean m_bAutoPosition = true;
	private boolean m_bEarphoneEnabled = false;
	private boolean m_bStartSurvey = false;
	/**
	 * Set only when a call interrupts the pipe listener, so onPhoneIdle restarts the listener only
	 * in that case.
	 */
	private boolean m_bListenerPaused = false;
	/**
	 * Set by requestSample. It is cleared by onWavSample and by a leak result that arrives while
	 * the state machine is stopped.
	 */
	private boolean m_bSpectrogramPending = false;
	private boolean m_bVelocitiesReceived = false;
	private boolean m_bLocationAttached = false;
	/**
	 * Stored by setLoginRetries and read back only by getRetriesFor(true).
	 */
	private int m_nLoginRetries = 0;
	/**
	 * Counter of the last leak result. onStateChanged resets it to 0 when sampling starts.
	 */
	private int m_nLastResultCounter = 0;
	/**
	 * Zero means no fix has arrived yet, and both GPS checks use that meaning.
	 */
	private long m_nLastFixTime = 0;
	private String m_tLastError = "";
	/**
	 * A one-shot message: getMessage returns it and then clears it, so each message is read once.
	 */
	private String m_tMessage = null;
	/**
	 * The last camera picture. getPicture returns it and clears it.
	 */
	private byte[] m_abPicture = null;
	/**
	 * Null until setFilters runs. getEqualizerValues falls back to the activity's preset while it
	 * is null.
	 */
	private double[] m_adFilters = null;
	/**
	 * When set, getCurrentPoint returns it ahead of any fix, and onLocationUpdate stops filtering
	 * fixes.
	 */
	private GeoPoint m_tManualPoint = null;
	private Zone m_tZone = null;
	private Project[] m_tProjects = null;
	private CustomVelocity m_tCustomVelocity = null;
	private List<CustomVelocity> m_tVelocities = new ArrayList<CustomVelocity>();
	private List<PartnerInfo> m_tPartners = null;
	private SampleEdit m_tPendingEdit = null;
	private SampleItem m_tSelectedSample = null;
	private SampleResult m_tSurveySample = null;
	private OnlineMode m_tOnlineMode = OnlineMode.OnlineModeOffline;
	private NetworkState m_tNetworkState = null;
	/**
	 * Samples keyed by server id. Callers synchronize on the map itself, because the state
	 * machine's threads and the UI both use it.
	 */
	private final Map<Integer, Sample> m_tTaskSamples = new HashMap<Integer, Sample>();
	/**
	 * Samples not yet handed to the activity. It is a concurrent queue, so storeSample can add to
	 * it while pollPendingSamples drains it, with no lock.
	 */
	private final Queue<Sample> m_tNewSamples = new ConcurrentLinkedQueue<Sample>();
	/**
	 * Ids whose publish the server confirmed with state 0. Access goes through the set's own
	 * monitor.
	 */
	private final Set<Integer> m_tPublished = new HashSet<Integer>();
	/**
	 * Ids sent as updates and not yet echoed back by storeSample. Access goes through the set's
	 * own monitor.
	 */
	private final Set<Integer> m_tSubmitting = new HashSet<Integer>();
	/**
	 * The one record whose publish is in flight. A second publish made before the result arrives
	 * replaces it.
	 */
	private Sample m_tPublishing = null;

	/**
	 * One state machine tick; it reads the server's answers, runs the queued commands and the
	 * login, sampling and heartbeat steps.
	 */
	private final class Tick extends java.util.TimerTask {
		/**
		 * Runs on the daemon thread of m_tTimer, not on the UI thread.
		 */
		@Override
		public void run() {
			// Everything is caught, because an exception escaping a TimerTask would cancel the
			// java.util.Timer and stop all later ticks.
			try {
				m_tStateMachine.timerTick();
				// The GNSS receiver's reads and connects block, so they run here.
				if (m_tSettings.getLocationImplementation() == LocationProvider.GNSS_R1) {
					// Poll only when the GNSS receiver is the selected provider. Otherwise the
					// connector was disconnected in createLocationManager.
					m_tGnssConnector.poll();
				}
				// The survey asked for by the pipe listener starts once the tester is ready.
				if (m_bStartSurvey && m_tStateMachine.getMainState() == AppMode.SURVEY_TESTER
						&& m_tStateMachine.getCorrelationState() == CorrelationState.WAITING_TO_BE_READY) {
					// Cleared before the command is sent, so the request from setStartSurvey
					// triggers SetReady exactly once.
					m_bStartSurvey = false;
					m_tStateMachine.takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(), null, null);
				}
			} catch (Throwable t) {
				AppGlobals.logError(t);
			}
		}
	}

	/**
	 * Receives the pipe listener's callbacks. The activity is looked up on each call because it
	 * may come and go while the service runs.
	 */
	private final ListenerSampler.SampleCallback m_tListenerCallback = new ListenerSampler.SampleCallback() {
		@Override
		public int onResult(final SampleResult result) {
			// The pipe-listener record carries the measurement to the server; the next sample gets a new record.
			PipeSample record = m_tStateMachine.pendingNoiseSample;
			// With no pending record, nothing is submitted, but the result still goes on to the
			// activity below.
			if (record != null) {
				record.m_nIntensity = result.lowLevel;
				record.m_nQuality = result.noise;
				if (result.wave != null) {
					// The recorded wave becomes a SAMPLE_DATA blob that carries the state
					// machine's user name.
					record.AddBlob(new SampleBlob(-1, result.wave, AttachmentType.SAMPLE_DATA, true, 0, m_tStateMachine.userName, "1"));
					record.m_bHasWave = true;
				}
				m_tStateMachine.takeGuiCommand(GuiCommand.SubmitSample, record, null, null);
				// Replaces pendingNoiseSample with a fresh record, so the next result does not
				// refill the record that was just submitted.
				startNewSample();
			}
			MainActivity activity = AppGlobals.getInstance().getActivity();
			// With no activity, the callback returns 0 instead of the activity's answer.
			return activity != null ? activity.pushListenerSample(result) : 0;
		}

		@Override
		public int onProgress(boolean isCompleted, long elapsed) {
			// Only the completion is acted on. Intermediate progress reports change nothing and
			// return 0.
			if (isCompleted) {
				postToActivity(new ActivityCall() {
					@Override
					public void run(MainActivity activity) {
						activity.dismissSamplingProgress();
					}
				});
			}
			return 0;
		}

		@Override
		public int onFrame(double[] raw, double[] filtered, double lowPassLevel, boolean isConversation) {
			MainActivity activity = AppGlobals.getInstance().getActivity();
			// Each frame is forwarded to the activity unchanged, and 0 is returned while none is
			// shown.
			return activity != null ? activity.processSamples(raw, filtered, lowPassLevel, isConversation) : 0;
		}
	};

	/**
	 * Only logs the headset's events, except that an unavailable headset queues the connect-sensor
	 * message for getMessage.
	 */
	private final BluetoothHeadsetController.BluetoothListener m_tBluetoothListener = new BluetoothHeadsetController.BluetoothListener() {
		@Override
		public void onConnectionChanged() {
			AppGlobals.log("Bluetooth headset connection changed");
		}

		@Override
		public void onPlayingChanged(boolean playing) {
			AppGlobals.log("Bluetooth headset playing " + playing);
		}

		@Override
		public void onStateChanged(BluetoothHeadsetController.BluetoothState newState) {
			AppGlobals.log("Bluetooth state " + newState);
		}

		@Override
		public void onHeadsetUnavailable() {
			showMessage(getString(com.pelvevex.R.string.connect_sensor_message));
		}
	};

	/**
	 * Fixes from the GNSS receiver follow the same path as fixes from the other providers, through
	 * onLocationUpdate.
	 */
	private final BluetoothGnssConnector.Listener m_tGnssListener = new BluetoothGnssConnector.Listener() {
		@Override
		public void onLocation(GeoPoint location) {
			onLocationUpdate(location);
		}

		@Override
		public void onError(BluetoothGnssConnector.ErrorCode errorCode, String data) {
			final MainActivity activity = AppGlobals.getInstance().getActivity();
			AppGlobals.log("GNSS error " + errorCode + " " + data);
			// Errors are always logged. Only the DISABLE and DEVICES_NOT_FOUND codes lead to UI,
			// and only while an activity is shown.
			if (activity != null) {
				if (errorCode == BluetoothGnssConnector.ErrorCode.DISABLE) {
					activity.runOnUi(new Runnable() {
						@Override
						public void run() {
							// The result of this request comes back through handleActivityResult
							// with request code 0, which sets up the connector again.
							activity.requestBluetoothEnable();
						}
					});
				} else if (errorCode == BluetoothGnssConnector.ErrorCode.DEVICES_NOT_FOUND) {
					activity.runOnUi(new Runnable() {
						@Override
						public void run() {
							activity.showGnssPairingDialog();
						}
					});
				}
			}
		}
	};

	// ----------------------------------- service ---------------------------------------

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to the service; the UI reaches it through
		// AppGlobals instead.
		return null;
	}

	/**
	 * Builds the parts in the order they need each other: the settings load into the state
	 * machine, the audio engine follows the stored engine setting, and the location manager the
	 * stored provider.
	 */
	@Override
	public void onCreate() {
		// The steps below are in dependency order. The timer comes near the end because Tick reads
		// m_tSettings and m_tGnssConnector, so both must exist before the first tick.
		super.onCreate();
		try {
			// Registered first, so that AppGlobals.getInstance().getState() already returns this
			// service while the parts below are being built.
			AppGlobals.getInstance().setState(this);

			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID is passed on as an empty string.
			m_tStateMachine = new StateMachineClient(this, getExternalFilesDir(null).getAbsolutePath(), deviceId == null ? "" : deviceId);

			m_tSettings = new SettingsStore();
			m_tSettings.initialize(this);
			// Remembered credentials let the state machine log in on its own.
			m_tStateMachine.customerName = m_tSettings.getCustomerName();
			m_tStateMachine.userName = m_tSettings.getUserName();
			m_tStateMachine.password = m_tSettings.getPassword();

			// Any stored engine other than Android selects the other implementation.
			if (m_tSettings.getAudioEngine() == AudioControl.AudioEngine.Android) {
				audioControl = new AndroidAudioControl();
			} else {
				audioControl = new SuperPowerAudioControl();
			}
			int nRc = audioControl.init(AUDIO_RATE, AUDIO_RATE, AUDIO_BUFFER_ENTRIES, m_tStateMachine);
			// The sound settings are pushed only into an engine that initialized without error. A
			// nonzero code is logged and startup continues.
			if (nRc != 0) {
				AppGlobals.log("audio init error " + nRc);
			} else {
				loadFilterParams();
			}

			m_tListenerSampler = new ListenerSampler(m_tListenerCallback);

			m_tNetworkMonitor = new NetworkMonitor();
			m_tNetworkMonitor.addListener(this);
			m_tNetworkMonitor.start();

			m_tPlugReceiver = new HeadsetPlugReceiver();
			// The receiver reports plug changes back to this service's onPlugChanged.
			m_tPlugReceiver.register(this, this);

			m_tHeadsetController = new BluetoothHeadsetController();
			m_tHeadsetController.init(this);
			m_tHeadsetController.setListener(m_tBluetoothListener);

			m_tGnssConnector = new BluetoothGnssConnector();
			// createLocationManager needs m_tGnssConnector, which is created on the line above.
			createLocationManager(m_tSettings.getLocationImplementation());

			m_tAddressLookup = new AddressLookup();
			m_tAddressLookup.initGeocoder(this);

			m_tPhotoManager = new ASPhotoManager();
			m_tPhotoManager.init();

			m_tDialogWatcher = new SystemDialogWatcher(this);
			m_tDialogWatcher.setListener(this);
			m_tDialogWatcher.register();

			m_tVibrationHelper = new VibrationHelper();

			m_tTimer = new java.util.Timer("CWorkerTimer", true);
			// The first tick runs after one period, and then one runs every 100 ms until onDestroy
			// cancels the timer.
			m_tTimer.schedule(new Tick(), TIMER_PERIOD_MS, TIMER_PERIOD_MS);

			showNotification();
			// Not reached when a step above throws. In that case isInitialized stays false and the
			// error is only logged.
			m_bInitialized = true;
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Cleared first, so isInitialized reports false while the parts are being torn down.
			m_bInitialized = false;
			if (m_tTimer != null) {
				// Schedules no further ticks. A tick that is already running is allowed to finish.
				m_tTimer.cancel();
				m_tTimer = null;
			}
			stopPlayback();
			if (m_tActiveSampler != null) {
				// Stopping the running sampler releases takeSample on the state machine's sampling
				// thread.
				m_tActiveSampler.stopSample(true);
			}
			m_tStateMachine.cleanup();
			m_tNetworkMonitor.release();
			m_tPlugReceiver.unregister();
			// The headset controller is released only when its device check holds, which is the
			// same check isAdvancedMode reports.
			if (m_tHeadsetController.isLgDevice()) {
				m_tHeadsetController.release(this);
			}
			m_tGnssConnector.disconnect();
			if (m_tLocationManager != null) {
				m_tLocationManager.release();
			}
			m_tPhotoManager.release();
			m_tDialogWatcher.unregister();
			if (audioControl != null) {
				// audioControl can be null when onCreate failed before the engine was built.
				audioControl.stop();
			}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		} finally {
			// Clears the global reference only if it still points at this service, so that another
			// registered state is not wiped.
			if (AppGlobals.getInstance().getState() == this) {
				AppGlobals.getInstance().setState(null);
			}
		}
		// Runs even when a release step above threw, because the catch only logs the error.
		super.onDestroy();
	}

	public StateMachineClient getStateMachine() {
		return m_tStateMachine;
	}

	/**
	 * Request 0 is the Bluetooth enable dialog, 100 the camera.
	 */
	public int handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and results other than RESULT_OK leave the result at 0.
		int nRc = 0;
		try {
			if (requestCode == 0) {
				if (resultCode == Activity.RESULT_OK && m_tSettings.getLocationImplementation() == LocationProvider.GNSS_R1) {
					// When Bluetooth is enabled and GNSS is the provider, the connector is set up
					// again. The result is its setup code.
					nRc = m_tGnssConnector.setup(m_tGnssListener);
				}
			} else if (requestCode == 100) {
				if (resultCode == Activity.RESULT_OK) {
					// The camera result is handed to the photo manager, which comes back through
					// onPictureTaken.
					nRc = m_tPhotoManager.deliverPicture();
				}
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	/**
	 * The camera permission (85); the location permission (84) needs the activity and arrives
	 * through onPermissionsResult.
	 */
	public int handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results for other request codes are ignored here and return 0.
		int nRc = 0;
		try {
			if (requestCode == 85) {
				m_tPhotoManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] attributes) {
		try {
			// Passed on only while a location manager exists. With GNSS selected there is none, so
			// the result is dropped.
			if (requestCode == 84 && m_tLocationManager != null) {
				m_tLocationManager.onRequestPermissionsResult(activity, requestCode, permissions, attributes);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	// ----------------------------------- private helpers ---------------------------------------

	private void createLocationManager(LocationProvider provider) {
		// The old manager is always released and the GNSS link dropped before the new provider
		// starts, so two sources never feed fixes at the same time.
		if (m_tLocationManager != null) {
			m_tLocationManager.release();
			m_tLocationManager = null;
		}
		m_tGnssConnector.disconnect();
		// Reset so that the next periodicUpdate attaches the new manager to the activity.
		m_bLocationAttached = false;
		if (provider == LocationProvider.GNSS_R1) {
			// With GNSS the manager stays null. Fixes arrive through m_tGnssListener, and Tick
			// polls the receiver.
			m_tGnssConnector.setup(m_tGnssListener);
		} else if (provider == LocationProvider.ANDROID) {
			m_tLocationManager = new AndroidLocationManager();
		} else {
			m_tLocationManager = new GoogleLocationManager();
		}
	}

	/**
	 * The ongoing notification whose actions NotificationActionsReceiver handles: back to the
	 * app, or shut it down.
	 */
	private void showNotification() {
		// Creates or updates the low-importance channel named after the app, then posts the
		// ongoing notification under NOTIFICATION_ID.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(TAG, getString(com.pelvevex.R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, TAG)
				.setSmallIcon(com.pelvevex.R.mipmap.ic_launcher)
				.setContentTitle(getString(com.pelvevex.R.string.app_name))
				.setOngoing(true)
				.setContentIntent(notificationAction("com.pelvevex.resume"))
				.addAction(new Notification.Action.Builder(null, getString(com.pelvevex.R.string.resume), notificationAction("com.pelvevex.resume")).build())
				.addAction(new Notification.Action.Builder(null, getString(com.pelvevex.R.string.close_app_title), notificationAction("com.pelvevex.shutdown")).build())
				.build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	private PendingIntent notificationAction(String action) {
		// The receiver tells the actions apart by the intent action string given here.
		Intent intent = new Intent(this, NotificationActionsReceiver.class).setAction(action);
		// The action's hash serves as the request code. FLAG_IMMUTABLE is required for
		// PendingIntents on current Android versions.
		return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Runs the call on the activity's UI thread; does nothing while no activity is shown.
	 */
	private void postToActivity(final ActivityCall call) {
		// The activity is captured when the call is posted. With no activity, the call is dropped,
		// not queued.
		final MainActivity activity = AppGlobals.getInstance().getActivity();
		if (activity != null) {
			activity.runOnUi(new Runnable() {
				@Override
				public void run() {
					// An exception is logged inside the UI runnable, so a failing call cannot
					// throw out on the UI thread.
					try {
						call.run(activity);
					} catch (Throwable t) {
						AppGlobals.logError(t);
					}
				}
			});
		}
	}

	private interface ActivityCall {
		void run(MainActivity activity);
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private SharedPreferences preferences() {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private boolean readPreference(String key, boolean defaultValue) {
		// Every key is stored with a fixed prefix. For example, readPreference("auto_address", …)
		// reads the prefixed "auto_address" key.
		return preferences().getBoolean("com.iquarius.preference." + key, defaultValue);
	}

	private void writePreference(String key, boolean value) {
		// commit writes at once and blocks until the value is stored.
		preferences().edit().putBoolean("com.iquarius.preference." + key, value).commit();
	}

	private int sendSampleUpdate(Sample sample) {
		int nRc;
		// The kinds are checked in this order. A sample that is neither a CorrelationRecord nor a
		// PipeSample is sent as a noise-sample update.
		if (sample instanceof CorrelationRecord) {
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.UpdateLeak, sample, null, null);
		} else if (sample instanceof PipeSample) {
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.UpdatePipeSample, sample, null, null);
		} else {
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.UpdateNoiseSample, sample, null, null);
		}
		synchronized (m_tSubmitting) {
			// Marked after the command is queued. storeSample removes the id when the server's
			// version comes back, and until then isSubmitting reports true for it.
			m_tSubmitting.add(sample.m_nId);
		}
		return nRc;
	}

	/**
	 * A sample the server has not numbered yet (negative id) is only drawn; the task details
	 * bring it back under its id. A correlation result always goes through updateSample, which
	 * centres it and feeds the iterative results panel.
	 */
	private void storeSample(final Sample sample, final boolean bResult) {
		Sample previous = null;
		// A sample the server has not numbered yet has a negative id. It is never put in the map,
		// so previous stays null and it is always queued as new.
		if (sample.m_nId >= 0) {
			synchronized (m_tTaskSamples) {
				previous = m_tTaskSamples.put(sample.m_nId, sample);
			}
		}
		final Sample replaced = previous;
		synchronized (m_tSubmitting) {
			// Whatever the id, any pending submit mark for it is cleared here.
			m_tSubmitting.remove(sample.m_nId);
		}
		if (replaced == null) {
			// Only samples not already in the map reach the activity's drain queue. A replaced
			// sample goes through updateSample instead.
			m_tNewSamples.add(sample);
		}
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				// For example, a fresh noise sample with id 12 that is not yet cached only
				// triggers onSampleSaved, while a leak result always triggers updateSample first.
				if (replaced != null || bResult) {
					activity.updateSample(sample, replaced);
				}
				activity.onSampleSaved(sample);
			}
		});
	}

	// ----------------------------------- periodic work ---------------------------------------

	@Override
	public boolean isInitialized() {
		return m_bInitialized;
	}

	/**
	 * The activity's slower tick, on the UI thread: network state and the location start (it
	 * needs the activity).
	 */
	@Override
	public int periodicUpdate() {
		// Runs on the UI thread. Any exception is logged and returned as EC_ExceptionOccur.
		int nRc = 0;
		try {
			m_tNetworkMonitor.checkNetwork();
			MainActivity activity = AppGlobals.getInstance().getActivity();
			// Location work needs both a manager, so not GNSS and not disabled, and a shown
			// activity.
			if (m_tLocationManager != null && activity != null) {
				if (!m_bLocationAttached) {
					m_tLocationManager.attach(activity, this);
					// Attached once for each manager, because createLocationManager resets the
					// flag. start is then called on every update.
					m_bLocationAttached = true;
				}
				m_tLocationManager.start();
			}
			if (activity != null && !m_tVibrationHelper.isReady()) {
				// The vibrator is set up lazily, the first time an activity is present.
				m_tVibrationHelper.initVibrator();
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public int count() {
		// The number of samples not yet drained by pollPendingSamples.
		return m_tNewSamples.size();
	}

	@Override
	public void debugLog(String message) {
		Log.d(TAG, message);
		// The state machine's debug logger also gets the line, once the state machine exists and
		// has a logger.
		if (m_tStateMachine != null && m_tStateMachine.debugLogger != null) {
			m_tStateMachine.debugLogger.DebugPrint(TAG, message);
		}
	}

	@Override
	public void logError(String message) {
		// An error is written to logcat at error level and then also goes through debugLog.
		Log.e(TAG, message);
		debugLog(message);
	}

	@Override
	public void logEvent(String tag, String message) {
		debugLog(tag + ": " + message);
	}

	@Override
	public void showMessage(String message) {
		m_tMessage = message;
	}

	@Override
	public String getMessage() {
		// Read and clear: a second call returns null until showMessage sets a new message.
		String message = m_tMessage;
		m_tMessage = null;
		return message;
	}

	/**
	 * A call stops the pipe listener and any playback; onPhoneIdle starts the listener again.
	 */
	@Override
	public int onPhoneRinging() {
		int nRc = 0;
		try {
			stopPlayback();
			// Only the pipe listener is paused and flagged. In other modes, ringing only stops
			// playback.
			if (m_tStateMachine.getMainState() == AppMode.PIPE_LISTENER) {
				m_bListenerPaused = true;
				m_tStateMachine.abortSampleIfNeeded("phone ringing");
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public int onPhoneIdle() {
		int nRc = 0;
		try {
			if (m_bListenerPaused) {
				// The flag is cleared before the mode change, so a second idle callback does not
				// switch modes again.
				m_bListenerPaused = false;
				nRc = setTestMode(TestMode.PIPE_LISTENER);
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	/**
	 * While the pipe listener records, volume-down takes a listener sample.
	 */
	@Override
	public boolean isVolumeKeyHandled() {
		boolean handled = false;
		try {
			// Handled only while the listener sampler is the one recording. Any other state
			// returns false.
			if (m_tStateMachine.getMainState() == AppMode.PIPE_LISTENER && m_tActiveSampler == m_tListenerSampler) {
				// True only when startSample returns 0.
				handled = m_tListenerSampler.startSample() == 0;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return handled;
	}

	@Override
	public void onHomeKeyPressed() {
		stopPlayback();
	}

	@Override
	public void onRecentAppsPressed() {
		stopPlayback();
	}

	// ----------------------------------- login and session ---------------------------------------

	@Override
	public boolean isEulaAccepted() {
		return m_tSettings.isEulaAccepted();
	}

	@Override
	public void setEulaAccepted(boolean accepted) {
		m_tSettings.setEulaAccepted(accepted);
	}

	@Override
	public boolean shouldShowLogin() {
		// The login screen shows only while the state machine asked for it through onLoginScreen
		// and no one is logged in.
		return m_bLoginScreen && m_tStateMachine.getMainState() == AppMode.NOT_LOGGED_IN;
	}

	@Override
	public boolean isLoggedIn() {
		return m_tStateMachine.getMainState() != AppMode.NOT_LOGGED_IN;
	}

	/**
	 * The credentials are stored once the server accepts them (onOfflineAllowedUntil).
	 */
	@Override
	public int login(String customerName, String userName, String password, boolean remember) {
		int nRc = 0;
		try {
			m_tLastError = "";
			// Kept for onOfflineAllowedUntil, which stores the credentials only after the server
			// accepts them.
			m_bRememberPassword = remember;
			m_tStateMachine.customerName = customerName;
			m_tStateMachine.userName = userName;
			m_tStateMachine.password = password;
			// The state machine reads the three credential fields set above when it runs
			// LoginToServer.
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.LoginToServer, null, null, null);
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public int logout() {
		int nRc = 0;
		try {
			// Keeps the customer and user name but stores an empty password, with the remember
			// flag true, before logging out.
			m_tSettings.saveUserDetails(m_tSettings.getCustomerName(), m_tSettings.getUserName(), "", m_tSettings.getAllowBeOffline(), true);
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.LogoutFromServer, null, null, null);
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public String getLastError() {
		return m_tLastError;
	}

	@Override
	public String getSavedCustomerName() {
		return m_tSettings.getCustomerName();
	}

	@Override
	public String getSavedUserName() {
		return m_tSettings.getUserName();
	}

	@Override
	public String getSavedPassword() {
		return m_tSettings.getPassword();
	}

	@Override
	public void setLoginRemembered(boolean remember) {
		m_bRememberPassword = remember;
	}

	@Override
	public void saveCredentials(String name, String password) {
		// The customer name is kept from the stored settings. Only the user name and the password
		// change.
		m_tSettings.saveUserDetails(m_tSettings.getCustomerName(), name, password, m_tSettings.getAllowBeOffline(), m_bRememberPassword);
	}

	@Override
	public void setUserName(String userName) {
		m_tStateMachine.userName = userName;
	}

	/**
	 * The protocol has no reset message: the request goes by mail to the support address the
	 * app sends its logs to.
	 */
	@Override
	public int requestPasswordReset(String customerName, String userName) {
		// The activity may be null while none is shown.
		int nRc = com.rentatro.EmailSender.sendEmail(AppGlobals.getInstance().getActivity(), "logs@mail.example",
				"Password reset for " + userName + " of " + customerName,
				"Please reset the password of user " + userName + " of customer " + customerName + ".", null);
		if (nRc != 0) {
			// A failure also queues a message for getMessage, and the nonzero code is still
			// returned.
			showMessage("The password reset request could not be sent");
		}
		return nRc;
	}

	@Override
	public String getCustomerName() {
		return m_tStateMachine.customerName;
	}

	@Override
	public String getUserName() {
		return m_tStateMachine.userName;
	}

	@Override
	public boolean isVirtual() {
		return m_bVirtual;
	}

	@Override
	public boolean isMaster() {
		return m_tStateMachine.master;
	}

	@Override
	public void waitForConnection() {
		m_tStateMachine.takeGuiCommand(GuiCommand.ChangeOnlineState, OnlineMode.OnlineModeOnline, null, null);
	}

	@Override
	public void goOffline() {
		m_tStateMachine.takeGuiCommand(GuiCommand.ChangeOnlineState, OnlineMode.OnlineModeOffline, null, null);
	}

	@Override
	public void setOfflineMode(boolean offline) {
		if (offline) {
			goOffline();
		} else {
			waitForConnection();
		}
	}

	@Override
	public boolean isOnline() {
		return m_tStateMachine.isOnline();
	}

	@Override
	public void refresh() {
		// Switches the online state: for example, from OnlineModeOnline it calls goOffline, and
		// from OnlineModeOffline it calls waitForConnection.
		setOfflineMode(m_tStateMachine.getOnlineMode() != OnlineMode.OnlineModeOffline);
	}

	/**
	 * The Bluetooth headset can be driven only on the devices the controller supports.
	 */
	@Override
	public boolean isAdvancedMode() {
		return m_tHeadsetController.isLgDevice();
	}

	@Override
	public SampleEnums.ApplicationType getApplicationType() {
		return m_tStateMachine.activationState;
	}

	@Override
	public boolean isNetworkAvailable() {
		// False before the monitor's first report, while the state is still null.
		return m_tNetworkState != null && m_tNetworkState != NetworkState.NO_INTERNET;
	}

	@Override
	public boolean isServerReachable() {
		return m_tStateMachine.isConnected();
	}

	@Override
	public boolean readNetworkState(ValueHolder<NetworkState> holder) {
		return m_tNetworkMonitor.getNetworkState(holder);
	}

	// ----------------------------------- mode and status ---------------------------------------

	@Override
	public TestMode getTestMode() {
		return TestMode.fromState(m_tStateMachine.getMainState());
	}

	@Override
	public int setTestMode(TestMode testMode) {
		// The mode is sent as the state machine state that TestMode maps it to. The change happens
		// when the state machine runs the command.
		return m_tStateMachine.takeGuiCommand(GuiCommand.ChangeState, testMode.getState(), null, null);
	}

	@Override
	public CorrelationState getCorrelationState() {
		return m_tStateMachine.getCorrelationState();
	}

	/**
	 * WAV pieces per correlation; other modes record one.
	 */
	@Override
	public int getSampleCount() {
		// In correlation the count is the state machine's priority field. For example, a priority
		// of 3 expects three WAV pieces.
		return m_tStateMachine.getMainState() == AppMode.CORRELATION ? m_tStateMachine.priority : 1;
	}

	@Override
	public int getSubmittedSampleIndex() {
		return m_tStateMachine.queueCount;
	}

	@Override
	public int getWaitingSampleIndex() {
		return m_nLastResultCounter;
	}

	@Override
	public void setAutoMode(boolean auto) {
		m_bAutoPosition = auto;
	}

	@Override
	public boolean getAutoFlag() {
		// True exactly while the state machine is in OnlineModeOffline.
		return m_tStateMachine.getOnlineMode() == OnlineMode.OnlineModeOffline;
	}

	@Override
	public int getBadgeCount() {
		int count = 0;
		// DELETED samples stay in the map but are not counted. For example, five cached samples
		// with one deleted give a badge of 4.
		synchronized (m_tTaskSamples) {
			for (Sample sample : m_tTaskSamples.values()) {
				if (sample.m_eStatus != SampleStatus.DELETED) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public boolean hasSettings() {
		return m_tStateMachine.activationState != null && m_tStateMachine.activationState.m_bIsAllowCorrelation;
	}

	@Override
	public boolean isSuspended() {
		return !m_tStateMachine.canSample();
	}

	@Override
	public boolean isGpsActive() {
		return m_nLastFixTime != 0 && System.currentTimeMillis() - m_nLastFixTime < GPS_TIMEOUT_MS;
	}

	@Override
	public boolean isGpsAvailable() {
		return m_nLastFixTime != 0;
	}

	/**
	 * Outside the pipe listener the sample button starts a sample, or ends the one running.
	 */
	@Override
	public int finishTest() {
		int nRc;
		// A sample is running when a sampling thread exists or the state machine samples without a
		// ready step. In that case the button sends SetNotReady; otherwise it sends SetReady
		// stamped with the current time.
		if (m_tStateMachine.samplingThread != null || m_tStateMachine.isSamplingWithoutReady()) {
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.SetNotReady, 0L, null, null);
		} else {
			nRc = m_tStateMachine.takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(), null, null);
		}
		return nRc;
	}

	@Override
	public boolean getSensorState() {
		return m_bHeadsetPlugged;
	}

	@Override
	public boolean isRecording() {
		return m_tStateMachine.samplingThread != null;
	}

	@Override
	public boolean isBusy() {
		return m_bVolumeAdjusting;
	}

	@Override
	public int requestTaskList() {
		return m_tStateMachine.takeGuiCommand(GuiCommand.RequestTaskList, null, null, null);
	}

	/**
	 * Switches the equalizer of the listened sound on or off.
	 */
	@Override
	public int toggleEqualizer() {
		// The equalizer flag is the one stored by SettingsStore as the mic setting.
		setAudioEnhanceEqualizer(!isAudioEnhanceEqualizer());
		return 0;
	}

	/**
	 * Steps the noise filter to the next mode.
	 */
	@Override
	public int toggleNoiseMode() {
		NoiseMode[] modes = NoiseMode.values();
		// Moves to the next mode and wraps around: from the last mode in declaration order it goes
		// back to ordinal 0.
		NoiseMode next = modes[(getNoiseMode().ordinal() + 1) % modes.length];
		m_tSettings.setCleanNoise(next);
		return 0;
	}

	@Override
	public NoiseMode getNoiseMode() {
		return m_tSettings.getCleanNoise();
	}

	// ----------------------------------- tasks, partners, chat ---------------------------------------

	@Override
	public Task getTask() {
		return m_tStateMachine.getTask();
	}

	@Override
	public int chooseTask(Task task) {
		return m_tStateMachine.takeGuiCommand(GuiCommand.ChooseTask, task, null, null);
	}

	@Override
	public int createTask(String taskName) {
		return m_tStateMachine.takeGuiCommand(GuiCommand.CreateTask, taskName, null, null);
	}

	@Override
	public int loadUsers() {
		return m_tStateMachine.takeGuiCommand(GuiCommand.RequestUserList, null, null, null);
	}

	/**
	 * A partner working in another task is refused with 46.
	 */
	@Override
	public int selectPartner(PartnerInfo partner) {
		Task task = m_tStateMachine.getTask();
		// A missing partner or a missing current task is also refused with 46, before any command
		// is sent.
		if (partner == null || task == null || partner.nTaskID != task.m_nTaskID) {
			return 46;
		}
		return m_tStateMachine.takeGuiCommand(GuiCommand.PartnerSelect, partner, null, null);
	}

	@Override
	public int disconnectPartner() {
		return m_tStateMachine.takeGuiCommand(GuiCommand.PartnerDiSelect, null, null, null);
	}

	@Override
	public PartnerInfo getPartner() {
		return m_tStateMachine.partner;
	}

	@Override
	public int setLastMessage(String message) {
		return m_tStateMachine.takeGuiCommand(GuiCommand.TakeChatLine, message, null, null);
	}

	@Override
	public Project[] getProjects() {
		return m_tProjects;
	}

	@Override
	public boolean hasProjects() {
		return m_tProjects != null && m_tProjects.length > 0;
	}

	@Override
	public void publish(SampleItem<Sample> sample, Project project) {
		// Remembered so that onPublishResult knows which sample's id to mark as published.
		m_tPublishing = sample.record;
		m_tStateMachine.takeGuiCommand(GuiCommand.PublishSampleToFixed, sample.record, project, null);
	}

	@Override
	public boolean canPublish() {
		return hasProjects() && m_tStateMachine.isConnected();
	}

	@Override
	public boolean isPublished() {
		// The selection is read once, so the null check and the id lookup use the same item.
		SampleItem item = m_tSelectedSample;
		synchronized (m_tPublished) {
			return item != null && m_tPublished.contains(item.record.m_nId);
		}
	}

	// ----------------------------------- samples ---------------------------------------

	@Override
	public int setSelectedSample(SampleItem item) {
		m_tSelectedSample = item;
		return 0;
	}

	@Override
	public SampleItem getSelectedSample() {
		return m_tSelectedSample;
	}

	@Override
	public boolean pollPendingSamples(ValueHolder<Queue<Sample>> holder) {
		Queue<Sample> queue = new LinkedList<Sample>();
		// Drains the concurrent queue into a new list. A sample added during the drain lands in
		// this batch or in the next one.
		Sample sample = m_tNewSamples.poll();
		while (sample != null) {
			queue.add(sample);
			sample = m_tNewSamples.poll();
		}
		holder.value = queue;
		return true;
	}

	@Override
	public boolean hasPending() {
		synchronized (m_tTaskSamples) {
			return !m_tTaskSamples.isEmpty();
		}
	}

	@Override
	public Collection<Sample> getQueuedSamples() {
		synchronized (m_tTaskSamples) {
			// A copy taken under the lock, so callers can iterate it while the map changes.
			return new ArrayList<Sample>(m_tTaskSamples.values());
		}
	}

	@Override
	public Collection<Sample> getPendingSamples() {
		return new ArrayList<Sample>(m_tNewSamples);
	}

	@Override
	public int getQueueSize() {
		return m_tNewSamples.size();
	}

	@Override
	public boolean readFlag(ValueHolder<Boolean> holder) {
		holder.value = isAudioEnhanceEqualizer();
		return true;
	}

	@Override
	public void requestSample(CorrelationSample correlationSample) {
		// Marks the spectrogram as loading until a wave or a stopped-state leak result arrives.
		m_bSpectrogramPending = true;
		m_tStateMachine.takeGuiCommand(GuiCommand.AnalyzeSample, correlationSample, null, null);
	}

	@Override
	public boolean isLoading() {
		// Counts as loading only while a request is pending and the state machine is stopped.
		return m_bSpectrogramPending && m_tStateMachine.stopped;
	}

	@Override
	public byte[] getPicture() {
		byte[] picture = m_abPicture;
		// Read and clear: isPhotoPending turns false after this call.
		m_abPicture = null;
		return picture;
	}

	@Override
	public boolean isPhotoPending() {
		return m_abPicture != null;
	}

	@Override
	public int addPicture(Sample sample) {
		// The sample argument is not used here. The picture arrives later through onPictureTaken.
		return m_tPhotoManager.takePhoto(ASPhotoManager.MediaType.IMAGE, this);
	}

	@Override
	public int onPictureTaken(byte[] imageBytes) {
		m_abPicture = imageBytes;
		return 0;
	}

	@Override
	public void onPermissionResult() {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showPermissionRequired();
			}
		});
	}

	/**
	 * Applies the dialog's edits and a new picture, then sends the update that the sample's kind
	 * takes.
	 */
	@Override
	public int updateSample(Sample sample, String posDescription, String mapDescription, SampleStatus sampleStatus, byte[] data) {
		int nRc = 0;
		try {
			sample.m_tComments = posDescription;
			sample.m_tAddress = mapDescription;
			sample.m_eStatus = sampleStatus;
			// A new picture is appended to the sample's PICTURE list, which is created on first
			// use. m_nNumOfPic then becomes the list's size, for example 3 after a third picture.
			if (data != null) {
				SampleBlob blob = new SampleBlob();
				blob.m_acblob = data;
				blob.m_eBlobType = AttachmentType.PICTURE;
				blob.m_bIsDirty = true;
				blob.m_tUserName = m_tStateMachine.userName;
				List<SampleBlob> pictures = sample.m_acBlobs.get(AttachmentType.PICTURE);
				if (pictures == null) {
					pictures = new ArrayList<SampleBlob>();
					sample.m_acBlobs.put(AttachmentType.PICTURE, pictures);
				}
				pictures.add(blob);
				sample.m_nNumOfPic = pictures.size();
			}
			// The edit being held is dropped before the update is sent, so getPendingEdit returns
			// null from here on.
			m_tPendingEdit = null;
			nRc = sendSampleUpdate(sample);
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public int saveRecord(Sample sample) {
		// Confirming a sample the server has not numbered yet submits it.
		if (sample.m_nId < 0) {
			return m_tStateMachine.takeGuiCommand(GuiCommand.SubmitSample, sample, null, null);
		}
		return sendSampleUpdate(sample);
	}

	@Override
	public int deleteSample(SampleItem item) {
		int nRc = 0;
		try {
			// The status is marked DELETED and sent as an update first, then the sample is removed
			// from this device's cache and list.
			item.record.m_eStatus = SampleStatus.DELETED;
			nRc = sendSampleUpdate(item.record);
			removeSample(item);
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	/**
	 * Drops the sample from this device only.
	 */
	@Override
	public int removeSample(final SampleItem item) {
		synchronized (m_tTaskSamples) {
			// Only the local cache and the UI item change. Nothing is sent to the server.
			m_tTaskSamples.remove(item.record.m_nId);
		}
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.removeSampleItem(item);
			}
		});
		return 0;
	}

	@Override
	public boolean isSubmitting() {
		SampleItem item = m_tSelectedSample;
		synchronized (m_tSubmitting) {
			return item != null && m_tSubmitting.contains(item.record.m_nId);
		}
	}

	@Override
	public int getQualityThreshold() {
		return m_tSettings.getGoodQualityValue();
	}

	@Override
	public SampleEdit getPendingEdit() {
		return m_tPendingEdit;
	}

	@Override
	public int setPendingEdit(SampleEdit sampleEdit) {
		m_tPendingEdit = sampleEdit;
		return 0;
	}

	/**
	 * The address nearest the sample goes to its dialog; the geocoder works off the UI thread.
	 */
	@Override
	public int requestAutoAddress(final SampleItem item) {
		// The lookup runs on its own thread, and the result comes back to the UI through
		// postToActivity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ValueHolder<List<Address>> addresses = new ValueHolder<List<Address>>();
					GeoPoint location = item.record.m_cLocation;
					// The sample's own location is passed both as the point to look up and as the
					// last argument, and one address is asked for.
					if (m_tAddressLookup.lookupAddresses(location, addresses, 1, location) == 0
							&& addresses.value != null && !addresses.value.isEmpty()) {
						Address address = addresses.value.get(0);
						StringBuilder text = new StringBuilder();
						// The address lines are joined with commas, for example lines "A" and "B"
						// give "A, B". An address with no lines yields an empty string.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (i > 0) {
								text.append(", ");
							}
							text.append(address.getAddressLine(i));
						}
						final String result = text.toString();
						postToActivity(new ActivityCall() {
							@Override
							public void run(MainActivity activity) {
								activity.setSampleAddress(item, result);
							}
						});
					}
				} catch (Throwable t) {
					AppGlobals.logError(t);
				}
			}
		}, "AddressLookup").start();
		return 0;
	}

	/**
	 * Plays a WAV blob (PCM 16 bit mono after the 44-byte header).
	 */
	@Override
	public int startPlayback(byte[] wav, int sampleRate) {
		int nRc = 0;
		try {
			// Any earlier track is released first, so only one track exists.
			stopPlayback();
			// The number of 16-bit samples after the 44-byte header. A 16 044-byte blob gives 8
			// 000 samples, which is one second at 8 kHz.
			int count = (wav.length - 44) / 2;
			// A static track sized to the data. The floor of 2 bytes keeps the size positive for a
			// header-only blob, where count is 0.
			m_tPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(count * 2, 2), AudioTrack.MODE_STATIC);
			// The WAV's samples are little-endian bytes, as the track takes them.
			m_tPlayer.write(wav, 44, count * 2);
			// In static mode the whole clip is written before play starts.
			m_tPlayer.play();
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public int stopPlayback() {
		int nRc = 0;
		try {
			// A second call is a no-op, since the field is null after the first release.
			if (m_tPlayer != null) {
				m_tPlayer.stop();
				m_tPlayer.release();
				m_tPlayer = null;
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public boolean isAudioPlaying() {
		// Read once into a local, so a concurrent stopPlayback nulling the field cannot break the
		// check.
		AudioTrack player = m_tPlayer;
		return player != null && player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Override
	public boolean isActionLocked() {
		return m_tStateMachine.isSamplingWithoutReady();
	}

	/**
	 * The pipe listener keeps its record on the state machine, where its samples go.
	 */
	@Override
	public int startNewSample() {
		int nRc = 0;
		try {
			Task task = m_tStateMachine.getTask();
			PipeSample record = new PipeSample();
			// With no task chosen, the record's task id is -1.
			record.m_nTaskID = task != null ? task.m_nTaskID : -1;
			record.m_tUserName = m_tStateMachine.userName;
			record.m_eSensorType = m_tSettings.getSensorType();
			// Uses getCurrentPoint, so a manual point wins over the filtered fix. The location is
			// null when neither is known.
			record.m_cLocation = getCurrentPoint();
			record.m_nSampleTime = System.currentTimeMillis();
			record.m_nFs = WaveBuffer.defaultLength;
			// The listener callback fills this record and submits it when a result arrives.
			m_tStateMachine.pendingNoiseSample = record;
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	/**
	 * Each finished WAV piece of a correlation is queued for upload.
	 */
	@Override
	public int saveSample(byte[] data) {
		// A missing WAV piece returns 3 without queueing anything.
		if (data == null) {
			return 3;
		}
		return m_tStateMachine.takeGuiCommand(GuiCommand.AddWavFile, data, null, null);
	}

	/**
	 * Keeps the velocity of the corrected leak for the next correlation.
	 */
	@Override
	public int saveChanges() {
		SampleEdit edit = m_tPendingEdit;
		// Only a DetailedSample edit that carries a velocity is stored. Any other edit leaves the
		// settings alone and still returns 0.
		if (edit instanceof DetailedSample && ((DetailedSample) edit).velocity != null) {
			m_tSettings.setVelocity(((DetailedSample) edit).velocity);
		}
		return 0;
	}

	@Override
	public void saveLastVelocity(Velocity velocity) {
		m_tSettings.setVelocity(velocity);
	}

	@Override
	public boolean hasPipes() {
		Zone zone = m_tZone;
		// True only when a zone has arrived through onFixedInfo and it holds at least one pipe
		// line.
		return zone != null && zone.m_caPipeLine != null && !zone.m_caPipeLine.isEmpty();
	}

	@Override
	public void setCustomVelocity(CustomVelocity customVelocity) {
		m_tCustomVelocity = customVelocity;
	}

	@Override
	public void reportInvalidPipeType(int pipeTypeId) {
		AppGlobals.log("Stored pipe type " + pipeTypeId + " is unknown; using " + PipeType.m_acPipeType[0].m_nId);
	}

	@Override
	public void addCustomVelocity(CustomVelocity customVelocity, int depth) {
		// The name, the value and the depth are sent as the command's three arguments. A failure
		// comes back through onVelocitySaveFailed.
		m_tStateMachine.takeGuiCommand(GuiCommand.SaveNewVelocity, customVelocity.getName(), customVelocity.getValue(), depth);
	}

	@Override
	public List<CustomVelocity> getVelocities() {
		return m_tVelocities;
	}

	@Override
	public List<CustomVelocity> getCustomVelocities() {
		List<CustomVelocity> list = new ArrayList<CustomVelocity>(m_tVelocities);
		// The custom velocity is appended only when the list does not already contain an equal
		// one.
		if (m_tCustomVelocity != null && !list.contains(m_tCustomVelocity)) {
			list.add(m_tCustomVelocity);
		}
		return list;
	}

	@Override
	public boolean isVelocityUpdated() {
		return m_bVelocitiesReceived;
	}

	@Override
	public double getPipeVelocity(PipeType pipeType, double value) {
		return new PipeDiameterVelocity(pipeType, value).getValue();
	}

	/**
	 * The pipe path between the two devices; the leak keeps its offset from the path's middle
	 * that the record's time delay gave.
	 */
	@Override
	public int calculatePipeLength(GeoPoint point, GeoPoint reference, CorrelationRecord record, List<PipeLine> pipes,
			ValueHolder<Double> lengthHolder, ValueHolder<Double> distanceHolder) {
		int nRc = 0;
		try {
			// The two devices enter the graph as extra nodes with ids -1 and -2, so they cannot
			// clash with non-negative pipe node ids.
			Map.Entry<Integer, GeoPoint> source = new AbstractMap.SimpleEntry<Integer, GeoPoint>(-1, point);
			Map.Entry<Integer, GeoPoint> target = new AbstractMap.SimpleEntry<Integer, GeoPoint>(-2, reference);
			PipeGraph graph = new PipeGraph(pipes, source, target, PIPE_JUMP_PENALTY, record.m_cVelocity,
					m_tStateMachine.partnerReady, m_tStateMachine);
			ValueHolder<Double> totalDist = new ValueHolder<Double>();
			ValueHolder<Double> totalTime = new ValueHolder<Double>();
			ArrayList<LocationRecord> path = Dijkstra.buildPath(graph, source, target, totalDist, totalTime);
			// No path, or a path of zero or unknown length, returns 46 and leaves both holders
			// unset.
			if (path == null || path.isEmpty() || totalDist.value == null || totalDist.value <= 0) {
				nRc = 46;
			} else {
				double length = totalDist.value;
				// The delay, as a length, is the leak's offset from the record's midpoint doubled.
				// For example, a record length of 100 with the leak at 30 gives 100 - 60 = 40.
				double delay = record.m_nLength - 2 * record.m_nDistanceOfLeakFromDevice1;
				// For example, a path of 120 with a delay of 40 puts the leak (120 - 40) / 2 = 40
				// from the source end. The value is clamped to the range from 0 to 120.
				double distance = Math.min(Math.max((length - delay) / 2, 0), length);
				lengthHolder.value = length;
				distanceHolder.value = distance;
				showCorrelationPath(record, path, length, distance);
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	/**
	 * Draws the pipe path and puts the leak on it, the given distance from its source end (the
	 * path runs from the target back to the source).
	 */
	private void showCorrelationPath(final CorrelationRecord record, final ArrayList<LocationRecord> path, final double length, final double distance) {
		// Starts at the source end of the path. If the walk never reaches the distance, the leak
		// ends at the path's first entry.
		GeoPoint leak = path.get(path.size() - 1).m_cLoc;
		double walked = 0;
		for (int i = path.size() - 1; i > 0; i--) {
			GeoPoint from = path.get(i).m_cLoc;
			GeoPoint to = path.get(i - 1).m_cLoc;
			double step = GeoPoint.distFrom(from, to);
			// Zero-length steps are passed over, which avoids dividing by zero. For example, with
			// steps of 30 and 50 and a distance of 40, the second step gives part = 10 / 50 = 0.2.
			if (step > 0 && walked + step >= distance) {
				double part = (distance - walked) / step;
				// The point is interpolated linearly in longitude and latitude between the two
				// ends of the step.
				leak = new GeoPoint(from.m_nLongitude + (to.m_nLongitude - from.m_nLongitude) * part,
						from.m_nLatitude + (to.m_nLatitude - from.m_nLatitude) * part);
				break;
			}
			walked += Math.max(step, 0);
			// Advances to the step's end, so a walk that stops later still starts from the right
			// point.
			leak = to;
		}
		final GeoPoint location = leak;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showCorrelationPath(record, location, path, length, distance);
			}
		});
	}

	// ----------------------------------- location and map ---------------------------------------

	@Override
	public GeoPoint toMapPoint(GeoPoint point) {
		if (point == null) {
			return null;
		}
		// Works on a copy, so the caller's point is never converted in place.
		GeoPoint result = new GeoPoint(point);
		CoordinateSystem system = getCoordinateSystem();
		// Only GCJ02 and BD09 are converted. Any other system returns the copy unchanged.
		if (system == CoordinateSystem.GCJ02) {
			CoordinateConverter.convertWGS84toGCJ02(result);
		} else if (system == CoordinateSystem.BD09) {
			CoordinateConverter.convertWGS84toBD09(result);
		}
		return result;
	}

	@Override
	public GeoPoint fromMapPoint(GeoPoint point) {
		if (point == null) {
			return null;
		}
		GeoPoint result = new GeoPoint(point);
		CoordinateSystem system = getCoordinateSystem();
		if (system == CoordinateSystem.GCJ02) {
			CoordinateConverter.convertGCJ02toWGS84(result);
		} else if (system == CoordinateSystem.BD09) {
			CoordinateConverter.convertBD09toWGS84(result);
		}
		return result;
	}

	@Override
	public GeoPoint snapPoint(GeoPoint point) {
		// A round trip through the map's system and back to WGS84, which leaves the result in
		// stored coordinates.
		return fromMapPoint(toMapPoint(point));
	}

	@Override
	public GeoPoint getCurrentPoint() {
		// Order of preference: the manual point, then the state machine's filtered location, then
		// its last location, the last one only once some fix has arrived.
		GeoPoint point = m_tManualPoint;
		if (point == null) {
			point = m_tStateMachine.getFilteredLocation();
		}
		if (point == null && isGpsAvailable()) {
			point = m_tStateMachine.lastLocation;
		}
		return point;
	}

	/**
	 * A manual point replaces the fixes until it is cancelled; null only leaves manual mode.
	 */
	@Override
	public int setManualPoint(GeoPoint point) {
		m_tManualPoint = point;
		if (point != null) {
			// A new point is built from the manual point's longitude and latitude with the current
			// time, and is fed to the filter in place of fixes.
			GeoPoint manual = new GeoPoint(point.m_nLongitude, point.m_nLatitude, 0, System.currentTimeMillis());
			m_tStateMachine.filterLocation(manual, true, false);
		}
		return 0;
	}

	@Override
	public void cancelManual() {
		m_tManualPoint = null;
		// Clearing the manual point also sends the filter a null location with both flags false.
		m_tStateMachine.filterLocation(null, false, false);
	}

	@Override
	public boolean isLocationLocked() {
		return m_tManualPoint != null;
	}

	/**
	 * Asks the server for the network (pipes and assets) around the point; the zone comes back
	 * through onFixedInfo.
	 */
	@Override
	public int submitPoint(GeoPoint point) {
		if (point == null) {
			return 3;
		}
		// The point is sent with 0 and the current time as the extra arguments. A null point
		// returned 3 above.
		int nRc = m_tStateMachine.takeGuiCommand(GuiCommand.GetFixedInfo, point, 0L, System.currentTimeMillis());
		// The map and an open leak panel wait in pipe mode until the zone arrives.
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showPipeMode();
			}
		});
		return nRc;
	}

	@Override
	public void onLocationUpdate(GeoPoint location) {
		// The fix time is recorded even when the fix is not used, so isGpsActive reflects the
		// receiver and not the map mode.
		m_nLastFixTime = System.currentTimeMillis();
		// A fix is filtered only in auto mode with no manual point.
		if (m_tManualPoint == null && m_bAutoPosition) {
			m_tStateMachine.filterLocation(location, false, false);
		}
	}

	@Override
	public void onPermissionDenied() {
		onPermissionResult();
	}

	@Override
	public LocationProvider getLocationProvider() {
		return m_tSettings.getLocationImplementation();
	}

	@Override
	public int setLocationProvider(LocationProvider location) {
		m_tSettings.setLocationImplementation(location);
		// The choice is stored first, then the live source is rebuilt to match it.
		createLocationManager(location);
		return 0;
	}

	@Override
	public void setLocationEnabled(boolean enabled) {
		if (enabled) {
			// Turning location on rebuilds the stored provider from scratch. Turning it off
			// releases the manager and drops the GNSS link.
			createLocationManager(m_tSettings.getLocationImplementation());
		} else {
			if (m_tLocationManager != null) {
				m_tLocationManager.release();
				m_tLocationManager = null;
			}
			m_tGnssConnector.disconnect();
		}
	}

	@Override
	public BluetoothGnssConnector.State getGnssState() {
		return m_tGnssConnector.getState();
	}

	@Override
	public MapType getMapImplementation() {
		return m_tSettings.getMapImplementation();
	}

	@Override
	public int setMapImplementation(MapType mapType) {
		m_tSettings.setMapImplementation(mapType);
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.reloadMap();
			}
		});
		return 0;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return m_tStateMachine.coordinateSystem;
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem reference) {
		m_tSettings.setChinaFixTransform(reference);
		// Stored in the settings and also set on the state machine, which toMapPoint and
		// fromMapPoint read.
		m_tStateMachine.coordinateSystem = reference;
	}

	// ----------------------------------- audio and the pipe listener ---------------------------------------

	@Override
	public int getVolume() {
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// All volume calls work on the music stream, the same stream startPlayback plays on.
		return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public int getMaxVolume() {
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void setVolumeLevel(int level) {
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	@Override
	public void updateVolumeState(boolean ok, long timeChange) {
		// While true, isBusy reports the volume as being adjusted. The time argument is not used.
		m_bVolumeAdjusting = ok;
	}

	@Override
	public boolean isRecorderAdjustEnabled() {
		return m_tSettings.isHeadsetAutoGain();
	}

	/**
	 * The pipe listener plays the sound at the volume level while the earphone is on.
	 */
	@Override
	public boolean isVolumeAdjustEnabled() {
		return m_bEarphoneEnabled;
	}

	/**
	 * Progress is shown while the activity is there to show it.
	 */
	@Override
	public boolean isProgressEnabled() {
		return AppGlobals.getInstance().getActivity() != null;
	}

	/**
	 * The filters last set, else the preset of the current velocity.
	 */
	@Override
	public double[] getEqualizerValues() {
		double[] values = m_adFilters;
		MainActivity activity = AppGlobals.getInstance().getActivity();
		// Only with no filters set and an activity present is the activity's preset used.
		// Otherwise the result can be null.
		if (values == null && activity != null) {
			ValueHolder<double[]> preset = new ValueHolder<double[]>();
			activity.getPresetFilters(preset);
			values = preset.value;
		}
		return values;
	}

	/**
	 * Kept for the next recording and applied at once to the sound being listened to.
	 */
	@Override
	public int setFilters(double[] filters) {
		int nRc = 0;
		// Stored even when the engine is missing or the filters are null, in which case nothing is
		// applied and 0 is returned.
		m_adFilters = filters;
		if (audioControl != null && filters != null) {
			// A positive stored low-pass frequency wins over the sensor's own value. The
			// millisecond time becomes seconds, so 1500 ms gives 1.5.
			nRc = audioControl.applyEqualizer(filters, getLowPassFrequency() > 0 ? getLowPassFrequency() : getSampleInfo().getLowPassParam(),
					getEqualizerParam(), getEqualizerTimeMs() / 1000.0, AUDIO_RATE);
		}
		return nRc;
	}

	@Override
	public boolean getEqualizerParam() {
		return isAudioEnhanceVolume();
	}

	@Override
	public int getEqualizerTimeMs() {
		return m_tSettings.getAutoGainMax();
	}

	@Override
	public int getLowPassOverride() {
		return getLowPassFrequency();
	}

	@Override
	public int getLowPassFrequency() {
		// -1 when never set, and setFilters then falls back to the sensor's low-pass value.
		return preferences().getInt("com.iquarius.preference.low_pass_frequency", -1);
	}

	@Override
	public void setLowPassFrequency(int frequency) {
		preferences().edit().putInt("com.iquarius.preference.low_pass_frequency", frequency).commit();
	}

	/**
	 * Hands the stored sound settings to the audio engine.
	 */
	@Override
	public void loadFilterParams() {
		if (audioControl != null) {
			// Each engine switch follows one stored setting. The chopper is on only for a
			// hydrophone sensor.
			audioControl.setCleanParameters(m_tSettings.getCleanNoise());
			audioControl.setShiftingEnabled(m_tSettings.isAudioEnhanceShifting());
			audioControl.setHighFrequencyCleaning(m_tSettings.isAudioHighFrequencyClean());
			audioControl.setDoAudioEqualizerEnabled(m_tSettings.isMicEnabled());
			audioControl.setMultiplyByVolume(isAudioEnhanceVolume());
			audioControl.setChopperEnabled(m_tSettings.getSensorType() == SampleEnums.SensorType.HYDROPHONE);
			// The engine stays open while the earphone is on or the always-on setting is set, the
			// same rule setEarphoneEnabled applies.
			audioControl.setStayOpen(m_bEarphoneEnabled || m_tSettings.isAudioAlwaysOn());
		}
	}

	/**
	 * Reloads the stored settings into the state machine, then into the audio engine.
	 */
	@Override
	public void loadSettings() {
		// The settings are loaded first, so that loadFilterParams pushes the fresh values into the
		// engine.
		m_tSettings.initialize(this);
		loadFilterParams();
	}

	@Override
	public void saveSettings() {
		// Writes the stored velocity back unchanged.
		m_tSettings.setVelocity(m_tSettings.getVelocity());
	}

	@Override
	public boolean isEarphoneEnabled() {
		return m_bEarphoneEnabled;
	}

	@Override
	public void setEarphoneEnabled(boolean enabled) {
		m_bEarphoneEnabled = enabled;
		if (audioControl != null) {
			audioControl.setStayOpen(enabled || m_tSettings.isAudioAlwaysOn());
		}
	}

	/**
	 * Connects the Bluetooth headset and, while the pipe listener runs, measures one sample.
	 */
	@Override
	public int connectAudioDevice() {
		int nRc = 0;
		try {
			// The headset connects only while Bluetooth is on. The listener sample starts in any
			// Bluetooth state.
			if (m_tHeadsetController.getState() == BluetoothHeadsetController.BluetoothState.ON) {
				m_tHeadsetController.connectHeadset(this);
			}
			if (m_tStateMachine.getMainState() == AppMode.PIPE_LISTENER) {
				nRc = m_tListenerSampler.startSample();
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}

	@Override
	public boolean getSensorEnabled(ValueHolder<Boolean> holder) {
		return m_tPlugReceiver.getConnected(holder);
	}

	@Override
	public boolean isSensorOk() {
		return audioControl != null && audioControl.isInitialized();
	}

	@Override
	public int setSurveySample(SampleResult result) {
		m_tSurveySample = result;
		return 0;
	}

	@Override
	public void setStartSurvey(boolean start) {
		m_bStartSurvey = start;
	}

	@Override
	public void setCalibrationReset(boolean reset) {
		if (reset) {
			// A reset drops the noise-mode override and releases the listener sampler.
			noiseModeOverride = null;
			m_tListenerSampler.release();
		}
	}

	@Override
	public boolean isAutoVelocity() {
		return m_tStateMachine.partnerReady;
	}

	@Override
	public Velocity getVelocity() {
		return m_tStateMachine.pipe;
	}

	@Override
	public int getSampleDuration() {
		return m_tSettings.getSampleDuration();
	}

	@Override
	public int setSensorType(SensorType sensorType) {
		// The sensor is stored by the ordinal of its inner type and also set on the state machine.
		m_tSettings.setSensorType(sensorType.sensorType.ordinal());
		m_tStateMachine.sensorType = sensorType.sensorType;
		// The sensor's low-pass reaches the sound being listened to at once.
		return setFilters(m_adFilters);
	}

	@Override
	public SampleEnums.SensorType getSampleInfo() {
		return m_tSettings.getSensorType();
	}

	@Override
	public BluetoothHeadsetController getHeadsetController() {
		return m_tHeadsetController;
	}

	// ----------------------------------- settings ---------------------------------------

	@Override
	public DistanceUnit getDistanceUnit() {
		return m_tSettings.getMeasurementUnit();
	}

	@Override
	public int setDistanceUnit(DistanceUnit unit) {
		m_tSettings.setMeasurementUnit(unit);
		return 0;
	}

	@Override
	public DiameterUnit getDiameterUnit() {
		return m_tSettings.getDiameterUnit();
	}

	@Override
	public int setDiameterUnit(DiameterUnit unit) {
		m_tSettings.setDiameterUnit(unit);
		return 0;
	}

	@Override
	public boolean isAudioEnhanceEqualizer() {
		return m_tSettings.isMicEnabled();
	}

	@Override
	public void setAudioEnhanceEqualizer(boolean enabled) {
		m_tSettings.setMicEnabled(enabled);
	}

	@Override
	public boolean isAudioEnhanceShifting() {
		return m_tSettings.isAudioEnhanceShifting();
	}

	@Override
	public void setAudioEnhanceShifting(boolean enabled) {
		m_tSettings.setAudioEnhanceShifting(enabled);
	}

	@Override
	public boolean isAudioEnhanceVolume() {
		return readPreference("audio_enhance_volume", false);
	}

	@Override
	public void toggleAudioEnhanceVolume() {
		// The flag is flipped and stored, and the engine gets the new value at once.
		boolean enabled = !isAudioEnhanceVolume();
		writePreference("audio_enhance_volume", enabled);
		if (audioControl != null) {
			audioControl.setMultiplyByVolume(enabled);
		}
	}

	@Override
	public boolean isAudioCleanHighFrequencies() {
		return m_tSettings.isAudioHighFrequencyClean();
	}

	@Override
	public void setAudioCleanHighFrequencies(boolean enabled) {
		m_tSettings.setAudioHighFrequencyClean(enabled);
	}

	@Override
	public boolean isAutoAddress() {
		return readPreference("auto_address", false);
	}

	@Override
	public void setAutoAddress(boolean enabled) {
		writePreference("auto_address", enabled);
	}

	@Override
	public boolean isFixSensorLedOn() {
		return readPreference("fix_sensor_led", false);
	}

	@Override
	public void setFixSensorLedOn(boolean on) {
		writePreference("fix_sensor_led", on);
	}

	@Override
	public boolean isNewSurveyAlgo() {
		return m_tSettings.isNewSurveyAlgo();
	}

	@Override
	public void setNewSurveyAlgo(boolean enabled) {
		m_tSettings.setNewSurveyAlgo(enabled);
	}

	@Override
	public int getSurveyAlgo() {
		// Maps the algorithm flag to 1 for the new algorithm and 0 for the old one.
		return m_tSettings.isNewSurveyAlgo() ? 1 : 0;
	}

	@Override
	public boolean isPlayListenerStereo() {
		return m_tSettings.isPlayListenerStereo();
	}

	@Override
	public void setPlayListenerStereo(boolean enabled) {
		m_tSettings.setPlayListenerStereo(enabled);
	}

	@Override
	public boolean isSearchAddressService() {
		return m_tSettings.isShowSearchAddress();
	}

	@Override
	public void setSearchAddressService(boolean enabled) {
		m_tSettings.setShowSearchAddress(enabled);
	}

	@Override
	public void setSampleTime(int seconds) {
		m_tSettings.setSampleDuration(seconds);
	}

	@Override
	public int getFrequency() {
		// Reads the same sample-duration setting as getSampleDuration, and setFrequency writes it.
		return m_tSettings.getSampleDuration();
	}

	@Override
	public void setFrequency(int frequency) {
		m_tSettings.setSampleDuration(frequency);
	}

	@Override
	public boolean isInternetReportEnabled() {
		return m_tStateMachine.isReporting();
	}

	@Override
	public void setInternetReport(boolean enabled) {
		m_tStateMachine.setReporting(enabled);
	}

	@Override
	public boolean isIrCameraShown() {
		return readPreference("show_ir_camera", false);
	}

	@Override
	public void setShowIrCamera(boolean show) {
		writePreference("show_ir_camera", show);
		// Copied to a final local for the call posted to the UI thread.
		final boolean shown = show;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.setIrCameraEnabled(shown);
			}
		});
	}

	@Override
	public boolean isBluetoothShown() {
		return readPreference("show_bluetooth", false);
	}

	@Override
	public void setShowBluetooth(boolean show) {
		writePreference("show_bluetooth", show);
	}

	/**
	 * Sets the correlation wave count and returns it.
	 */
	@Override
	public int getParameterValue(int parameter) {
		// Stores the value in the settings and on the state machine, then echoes it back.
		m_tSettings.setSendWavNumber(parameter);
		m_tStateMachine.initialPriority = parameter;
		return parameter;
	}

	@Override
	public int getSelectedIndex() {
		return m_tStateMachine.initialPriority;
	}

	/**
	 * The custom correlation sample time in seconds; the heartbeat carries it and the flag to the partner.
	 */
	@Override
	public void selectSample(int index) {
		// Stored in the state machine's lastSequence field, which getSampleRate and
		// getReceivedCount return.
		m_tStateMachine.lastSequence = index;
	}

	@Override
	public int getSampleRate() {
		return m_tStateMachine.lastSequence;
	}

	@Override
	public void setAdaptive(boolean adaptive) {
		m_tStateMachine.sampleRequested = adaptive;
	}

	@Override
	public boolean isSampling() {
		return m_tStateMachine.sampleRequested;
	}

	@Override
	public Velocity getSelectedVelocity() {
		return m_tStateMachine.pipe;
	}

	@Override
	public void setSelectedVelocity(Velocity velocity) {
		m_tStateMachine.pipe = velocity;
		// Set live on the state machine and stored, so it survives a restart.
		m_tSettings.setVelocity(velocity);
	}

	@Override
	public List<CustomVelocity> getFilteredVelocities() {
		List<CustomVelocity> filtered = new ArrayList<CustomVelocity>();
		Velocity current = m_tStateMachine.pipe;
		for (CustomVelocity velocity : m_tVelocities) {
			// Velocities whose value equals the current one exactly are left out. For example,
			// with a current value of 1200, an entry of 1200 is dropped and one of 1250 is kept.
			if (current == null || velocity.getValue() != current.getValue()) {
				filtered.add(velocity);
			}
		}
		return filtered;
	}

	@Override
	public boolean hasFilteredVelocities() {
		return !getFilteredVelocities().isEmpty();
	}

	/**
	 * True while this device is not the correlation manager.
	 */
	@Override
	public boolean isOperating() {
		return !m_tStateMachine.master;
	}

	@Override
	public void setContinuous(boolean continuous) {
		// Stores the opposite flag, so isOperating afterwards returns the value last passed here.
		m_tStateMachine.master = !continuous;
	}

	@Override
	public boolean isAutoSample() {
		return m_tStateMachine.getAutoSample();
	}

	@Override
	public void setAutoSample(boolean enabled) {
		// Sent as a SetSlave command. isAutoSample reads the state machine's own flag back.
		m_tStateMachine.takeGuiCommand(GuiCommand.SetSlave, enabled, null, null);
	}

	@Override
	public boolean isAutoModeEnabled() {
		return m_tStateMachine.partner != null;
	}

	@Override
	public boolean isSampleVisible() {
		return m_tSettings.isAutoConfirmSurvey();
	}

	@Override
	public void setSampleEnabled(boolean enabled) {
		m_tSettings.setAutoConfirmSurvey(enabled);
		m_tStateMachine.autoSubmit = enabled;
	}

	@Override
	public boolean isCorrelationActive() {
		return m_tStateMachine.sendAllowed;
	}

	@Override
	public void setRunning(boolean running) {
		m_tSettings.setAttachToPipe(running);
		// Each of these setters stores the flag in SettingsStore and mirrors it on the state
		// machine field that its getter reads.
		m_tStateMachine.sendAllowed = running;
	}

	@Override
	public boolean isRecordingActive() {
		return m_tStateMachine.receiveAllowed;
	}

	@Override
	public void setRecording(boolean enabled) {
		m_tSettings.setFixOutOfBracket(enabled);
		m_tStateMachine.receiveAllowed = enabled;
	}

	@Override
	public boolean isMonitoring() {
		return m_tStateMachine.partnerReady;
	}

	@Override
	public void setTaskVisible(boolean visible) {
		m_tSettings.setMultiMaterialsCorrelation(visible);
		m_tStateMachine.partnerReady = visible;
	}

	/**
	 * Shows or hides the vibration button.
	 */
	@Override
	public void resetSamples() {
		// Flips the stored flag that isAutoSaveEnabled reads.
		writePreference("show_vibration_button", !isAutoSaveEnabled());
	}

	@Override
	public boolean isAutoSaveEnabled() {
		return readPreference("show_vibration_button", false);
	}

	@Override
	public boolean isVibrationEnabled() {
		return m_tVibrationHelper.isReady();
	}

	// ----------------------------------- Bluetooth ---------------------------------------

	@Override
	public BluetoothHeadsetController.BluetoothState getBluetoothState() {
		return m_tHeadsetController.getState();
	}

	@Override
	public int pairBluetooth() {
		int nRc;
		// With Bluetooth on, the headset is connected. Otherwise the Bluetooth settings open,
		// using the service as context while no activity is shown.
		if (m_tHeadsetController.getState() == BluetoothHeadsetController.BluetoothState.ON) {
			nRc = m_tHeadsetController.connectHeadset(this);
		} else {
			MainActivity activity = AppGlobals.getInstance().getActivity();
			nRc = m_tHeadsetController.openBluetoothSettings(activity != null ? activity : this);
		}
		return nRc;
	}

	@Override
	public void setBluetoothEnabled(boolean enabled) {
		if (enabled) {
			m_tHeadsetController.enableBluetooth();
		} else {
			m_tHeadsetController.disconnectHeadset(this);
		}
	}

	@Override
	public boolean isBluetoothConnected() {
		return m_tHeadsetController.getState() == BluetoothHeadsetController.BluetoothState.ON;
	}

	// ----------------------------------- state machine listener ---------------------------------------

	@Override
	public int onDebugMessage(String tag, String message) {
		Log.d(tag, message);
		return 0;
	}

	@Override
	public int onChatLine(final String message) {
		// The partner is read when the line arrives, not later on the UI thread. With no partner,
		// the sender is null and ChatMessage shows the text alone.
		final PartnerInfo partner = m_tStateMachine.partner;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.onChatMessage(new ChatMessage(partner != null ? partner.m_tUserName : null, message, false));
			}
		});
		return 0;
	}

	@Override
	public int onChatLineSent(boolean sent) {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.resetChatInput();
			}
		});
		return 0;
	}

	/**
	 * Runs on the state machine's sampling thread: records with the sampler the mode needs and
	 * returns when it is done.
	 */
	@Override
	public int takeSample(ValueHolder<byte[]> val) {
		int nRc;
		try {
			AppMode mode = m_tStateMachine.getMainState();
			if (mode == AppMode.PIPE_LISTENER) {
				// The listener sampler is reused, and the display is switched on before recording
				// starts.
				m_tActiveSampler = m_tListenerSampler;
				setListenerShown(true);
				checkHydrophoneHeadset();
			} else {
				if (mode == AppMode.SURVEY_TESTER) {
					// The survey record the state machine submits; a survey started from the
					// pipe listener carries the listener's level.
					Task task = m_tStateMachine.getTask();
					// A new survey record gets the task id, or -1 with no task, the user, the
					// current point, the sensor, the sample duration and the current time.
					NoiseSample record = new NoiseSample(task != null ? task.m_nTaskID : -1, m_tStateMachine.userName, getCurrentPoint(),
							m_tSettings.getSensorType(), m_tSettings.getSampleDuration(), System.currentTimeMillis(), true);
					record.m_nFs = WaveBuffer.defaultLength;
					SampleResult survey = m_tSurveySample;
					if (survey != null) {
						record.m_nIntensity = survey.lowLevel;
						// The survey level set by setSurveySample is used once and then cleared.
						m_tSurveySample = null;
					}
					m_tStateMachine.pendingSample = record;
				}
				// Every non-listener recording gets a fresh correlation sampler.
				m_tActiveSampler = new CorrelationSampler();
			}
			// Blocks this sampling thread until the sampler finishes or onCleanup stops it.
			nRc = m_tActiveSampler.takeCorrelationSample(val);
			NoiseSample survey = m_tStateMachine.pendingSample;
			// Measured here only when the record's intensity is still negative, so a non-negative
			// listener level copied above is kept.
			if (nRc == 0 && mode == AppMode.SURVEY_TESTER && survey.m_nIntensity < 0) {
				// A survey of its own is measured on its recording: the level as RMS in percent of
				// full scale (the listener's band unit), the quality as the noise's steadiness.
				short[] pcm = WavEncoder.readWavSamples(val.value);
				double power = 0;
				for (short s : pcm) {
					power += (double) s * s;
				}
				// The RMS as a percentage of 32768. For example, samples that are all ±16384 give
				// an RMS of 16384, which is 50.
				survey.m_nIntensity = 100.0 * Math.sqrt(power / pcm.length) / 32768;
				ValueHolder<Double> steadiness = new ValueHolder<Double>();
				// The length is cut down to a multiple of 1000 samples. For example, 16 500
				// samples are measured as 16 000.
				SignalStats.estimateNoiseLevel(pcm, 0, pcm.length - pcm.length % 1000, steadiness);
				survey.m_nQuality = steadiness.value;
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		} finally {
			// The display is switched off only if this call had started it.
			if (m_tActiveSampler == m_tListenerSampler) {
				setListenerShown(false);
			}
			// Reset on every exit, so onCleanup, the volume key and plug checks see no sampler
			// once the recording is over.
			m_tActiveSampler = null;
		}
		return nRc;
	}

	/**
	 * The pipe listener's display follows its recording.
	 */
	private void setListenerShown(final boolean active) {
		// The state machine's maxRetry value is read here, on the sampling thread, and passed to
		// the activity as the user id.
		final long userId = m_tStateMachine.maxRetry;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.setListenerActive(active, userId);
			}
		});
	}

	/**
	 * A hydrophone is listened to through headphones.
	 */
	private void checkHydrophoneHeadset() {
		// Warns only when the headset is unplugged and the sensor is a hydrophone.
		if (!m_bHeadsetPlugged && m_tSettings.getSensorType() == SampleEnums.SensorType.HYDROPHONE) {
			postToActivity(new ActivityCall() {
				@Override
				public void run(MainActivity activity) {
					activity.showHydrophoneMessage();
				}
			});
		}
	}

	/**
	 * Stops the sampler the state machine is waiting for.
	 */
	@Override
	public int onCleanup() {
		SamplerBase sampler = m_tActiveSampler;
		if (sampler != null) {
			// A sampler is stopped only while one is recording, which releases the waiting
			// takeSample.
			sampler.stopSample(true);
		}
		return 0;
	}

	@Override
	public int onVelocityChanged(Velocity velocity) {
		m_tSettings.setVelocity(velocity);
		return 0;
	}

	@Override
	public int onFixedInfo(final Zone zone) {
		// Kept for hasPipes before the zone is drawn.
		m_tZone = zone;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.updateZone(zone);
			}
		});
		return 0;
	}

	@Override
	public int onPartnerChanged(PartnerInfo partnerInfo) {
		if (partnerInfo != null) {
			// A partner is remembered by user name, and a null partner clears the memory.
			m_tSettings.setLastPartner(partnerInfo.m_tUserName);
		} else {
			m_tSettings.clearLastPartner();
		}
		return 0;
	}

	@Override
	public int onPartnerAccepted(PartnerInfo partner) {
		if (partner != null) {
			m_tSettings.setLastPartner(partner.m_tUserName);
		}
		return 0;
	}

	@Override
	public int onTaskDetails(SampleList sampleList) {
		final HashMap<Integer, Sample> samples;
		final Set<Integer> updated = new HashSet<Integer>();
		synchronized (m_tTaskSamples) {
			// Removals run before additions, so an id in both lists stays cached with the new
			// sample.
			if (sampleList.m_anSampleToRemove != null) {
				for (Integer id : sampleList.m_anSampleToRemove) {
					m_tTaskSamples.remove(id);
				}
			}
			if (sampleList.m_acSamples != null) {
				m_tTaskSamples.putAll(sampleList.m_acSamples);
				updated.addAll(sampleList.m_acSamples.keySet());
			}
			// A copy taken under the lock is handed to the UI thread, together with the ids that
			// were just updated.
			samples = new HashMap<Integer, Sample>(m_tTaskSamples);
		}
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.updateSamples(samples, updated);
			}
		});
		return 0;
	}

	@Override
	public int onTaskChanged(Task task) {
		synchronized (m_tTaskSamples) {
			// A new task drops both caches, so samples of the old task cannot show up.
			m_tTaskSamples.clear();
		}
		m_tNewSamples.clear();
		if (task != null) {
			m_tSettings.setLastTaskId(task.m_nTaskID);
		}
		return 0;
	}

	@Override
	public int onSampleUpdated(NoiseSample cNoiseSample) {
		storeSample(cNoiseSample, false);
		return 0;
	}

	@Override
	public int onSampleUpdated(Sample cSample) {
		storeSample(cSample, false);
		return 0;
	}

	@Override
	public int onSampleUpdated(PipeSample cPipeSample) {
		storeSample(cPipeSample, false);
		return 0;
	}

	@Override
	public int onLeakResult(final CorrelationRecord cRecord) {
		// Kept for getWaitingSampleIndex. The result is then stored with bResult true, so
		// updateSample always runs.
		m_nLastResultCounter = cRecord.m_nCounter;
		storeSample(cRecord, true);
		// While stopped, the result answers an analysis request (the state machine clears the flag after this call).
		if (m_tStateMachine.stopped) {
			m_bSpectrogramPending = false;
			postToActivity(new ActivityCall() {
				@Override
				public void run(MainActivity activity) {
					activity.updateSpectrogram(cRecord);
				}
			});
		}
		return 0;
	}

	@Override
	public int onWavSample(int nSampleId, SampleBlob[] acBlobs) {
		// Cleared even when the sample is not cached or no blobs came.
		m_bSpectrogramPending = false;
		final Sample sample;
		synchronized (m_tTaskSamples) {
			sample = m_tTaskSamples.get(nSampleId);
		}
		if (sample != null && acBlobs != null) {
			for (SampleBlob blob : acBlobs) {
				// The blobs are appended to the cached sample's list for their type, which is
				// created on first use.
				List<SampleBlob> blobs = sample.m_acBlobs.get(blob.m_eBlobType);
				if (blobs == null) {
					blobs = new ArrayList<SampleBlob>();
					sample.m_acBlobs.put(blob.m_eBlobType, blobs);
				}
				blobs.add(blob);
			}
			// Only a correlation record redraws its spectrogram when its waves arrive.
			if (sample instanceof CorrelationRecord) {
				postToActivity(new ActivityCall() {
					@Override
					public void run(MainActivity activity) {
						activity.updateSpectrogram((CorrelationRecord) sample);
					}
				});
			}
		}
		return 0;
	}

	@Override
	public int onOnlineModeChanged(OnlineMode onlineMode, boolean msgFromServer, OpCode opCode) {
		m_tOnlineMode = onlineMode;
		return 0;
	}

	/**
	 * Prompts go to their dialog; everything else is shown as a message.
	 */
	@Override
	public int onAction(ClientAction action) {
		if (action == null || action == ClientAction.ActNone) {
			return 0;
		}
		// A task or partner prompt also asks for the matching list. The reply comes through
		// onTasksList or onPartnersList.
		if (action == ClientAction.ActChooseTask) {
			requestTaskList();
		} else if (action == ClientAction.ActChoosePartner) {
			loadUsers();
		}
		// These three login failures also become the text returned by getLastError.
		if (action == ClientAction.ActInvalidLoginParameters || action == ClientAction.ActMaxLoginTrys
				|| action == ClientAction.ActUserNotActivatedYet) {
			m_tLastError = action.description;
		}
		// Every action other than ActNone becomes the pending message, including the prompts.
		showMessage(action.description);
		return 0;
	}

	@Override
	public int onStateChanged(AppMode mainState, CorrelationState corState) {
		// A new sampling round starts the result counter again from 0.
		if (corState == CorrelationState.SAMPLING) {
			m_nLastResultCounter = 0;
		}
		return 0;
	}

	@Override
	public int onOpCodeSent(OpCode opCode) {
		return 0;
	}

	/**
	 * The server accepted the login: the credentials are kept for the next start.
	 */
	@Override
	public int onOfflineAllowedUntil(long nTime) {
		m_tLastError = "";
		m_bVirtual = false;
		// The offline allowance is the time left until nTime, floored at zero. For example, nTime
		// one minute ahead gives 60 000.
		m_tSettings.saveUserDetails(m_tStateMachine.customerName, m_tStateMachine.userName, m_tStateMachine.password,
				Math.max(nTime - System.currentTimeMillis(), 0), m_bRememberPassword);
		return 0;
	}

	@Override
	public int onVelocities(final List<CustomVelocity> results) {
		// A null list is stored as an empty list, and isVelocityUpdated then reports false.
		m_tVelocities = results != null ? results : new ArrayList<CustomVelocity>();
		m_bVelocitiesReceived = results != null;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.setVelocities(m_tVelocities);
			}
		});
		return 0;
	}

	@Override
	public int onTasksList(final List<Task> aTasks) {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.updateTasks(aTasks);
			}
		});
		return 0;
	}

	@Override
	public int onFixedProjects(Project[] asSource) {
		m_tProjects = asSource;
		return 0;
	}

	@Override
	public int onLoginScreen(boolean bLogin) {
		m_bLoginScreen = bLogin;
		return 0;
	}

	@Override
	public int onPartnersList(final List<PartnerInfo> aPartners) {
		// A null list is stored too, but only a real list is posted to the activity.
		m_tPartners = aPartners;
		if (aPartners != null) {
			postToActivity(new ActivityCall() {
				@Override
				public void run(MainActivity activity) {
					activity.updatePartners(aPartners);
				}
			});
		}
		return 0;
	}

	@Override
	public String getOfflineTaskPrefix() {
		return m_tStateMachine.userName;
	}

	@Override
	public int getStatusCode() {
		// The ordinal of the last action when it is an error, otherwise 0.
		return m_tStateMachine.lastAction.isError ? m_tStateMachine.lastAction.ordinal() : 0;
	}

	@Override
	public int onReset() {
		return 0;
	}

	@Override
	public String getStateText() {
		return m_tStateMachine.getMainState() + "/" + m_tStateMachine.getCorrelationState() + "/" + m_tOnlineMode.label;
	}

	@Override
	public int onTick() {
		return 0;
	}

	@Override
	public int onLoginTick() {
		return 0;
	}

	@Override
	public int onPublishResult(int nState, boolean bForce) {
		Sample sample = m_tPublishing;
		if (sample != null && nState == 0) {
			synchronized (m_tPublished) {
				m_tPublished.add(sample.m_nId);
			}
		}
		m_tPublishing = null;
		return 0;
	}

	@Override
	public int onRetry() {
		return 0;
	}

	@Override
	public int onLoginRejected() {
		// The last action's text becomes the login error, unless it is ActNone or missing.
		if (m_tStateMachine.lastAction != null && m_tStateMachine.lastAction != ClientAction.ActNone) {
			m_tLastError = m_tStateMachine.lastAction.description;
		}
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.resumeLogin();
			}
		});
		return 0;
	}

	@Override
	public int onObsoleteVersion() {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showObsoleteVersionDialog();
			}
		});
		return 0;
	}

	@Override
	public int onVelocitySaveFailed() {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showVelocityCreationFailed();
			}
		});
		return 0;
	}

	@Override
	public int onPartnerVirtual() {
		m_bVirtual = true;
		return 0;
	}

	@Override
	public int onReconnectFailed() {
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.showWorkOfflineDialog();
			}
		});
		return 0;
	}

	// ----------------------------------- network, plug ---------------------------------------

	@Override
	public int onActionRequired(final NetworkState state) {
		// Stored for isNetworkAvailable, then shown. The monitor always gets 13 back.
		m_tNetworkState = state;
		postToActivity(new ActivityCall() {
			@Override
			public void run(MainActivity activity) {
				activity.setNetworkState(state);
			}
		});
		return 13;
	}

	@Override
	public int onPlugChanged(boolean connected) {
		m_bHeadsetPlugged = connected;
		// Warns about the headset again only while the listener is recording.
		if (m_tActiveSampler == m_tListenerSampler && m_tListenerSampler != null) {
			checkHydrophoneHeadset();
		}
		return 0;
	}

	// ----------------------------------- settings drawer lists ---------------------------------------

	/**
	 * The drawer's task button: the task list comes back through onTasksList.
	 */
	@Override
	public void stopMeasurement() {
		requestTaskList();
	}

	/**
	 * The drawer's partner button: the partner list comes back through onPartnersList.
	 */
	@Override
	public void startMeasurement() {
		loadUsers();
	}

	// ----------------------------------- the rest of the interface ---------------------------------------

	@Override
	public boolean isEditable() {
		return !isActionLocked();
	}

	@Override
	public boolean isHighPrecision() {
		GeoPoint point = m_tStateMachine.lastLocation;
		// True only when the accuracy is known and strictly between 0 and 5.
		return point != null && point.m_nGPSAccuracy > 0 && point.m_nGPSAccuracy < 5;
	}

	@Override
	public boolean isSampleHighPrecision() {
		SampleItem item = m_tSelectedSample;
		return item != null && item.record.m_cLocation != null && item.record.m_cLocation.m_nGPSAccuracy > 0
				&& item.record.m_cLocation.m_nGPSAccuracy < 5;
	}

	@Override
	public boolean isAccuracyKnown() {
		GeoPoint point = m_tStateMachine.lastLocation;
		return point != null && point.m_nGPSAccuracy > 0;
	}

	/**
	 * A GeoPoint carries no speed, altitude or bearing.
	 */
	@Override
	public boolean isSpeedKnown() {
		return false;
	}

	@Override
	public boolean isAltitudeKnown() {
		return false;
	}

	@Override
	public boolean isBearingKnown() {
		return false;
	}

	@Override
	public int getLoginAttempts() {
		return m_tStateMachine.attempts;
	}

	@Override
	public void setLoginRetries(int retries) {
		m_nLoginRetries = retries;
	}

	@Override
	public int getRetries() {
		return m_tStateMachine.attempts;
	}

	@Override
	public int getRetriesFor(boolean unregistered) {
		return unregistered ? m_nLoginRetries : m_tStateMachine.attempts;
	}

	@Override
	public int getTimeoutFor(boolean unregistered) {
		// The argument is not used: every caller gets the state machine's server timeout in ticks.
		return m_tStateMachine.stateHandlers.m_nServerComTimeoutTicks;
	}

	@Override
	public void clearFetchedSamples() {
		synchronized (m_tTaskSamples) {
			m_tTaskSamples.clear();
		}
	}

	@Override
	public void clearCache() {
		clearFetchedSamples();
		m_tNewSamples.clear();
	}

	@Override
	public boolean isCacheEmpty() {
		return !hasPending() && m_tNewSamples.isEmpty();
	}

	@Override
	public void resetState() {
		clearCache();
		m_tPendingEdit = null;
		m_tSelectedSample = null;
		m_tManualPoint = null;
	}

	/**
	 * The distance in meters from the current point to the farthest task sample.
	 */
	@Override
	public double getMaxDistance() {
		double max = 0;
		GeoPoint point = getCurrentPoint();
		// 0 when there is no current point or no sample has a location.
		if (point != null) {
			for (Sample sample : getQueuedSamples()) {
				if (sample.m_cLocation != null) {
					max = Math.max(max, GeoPoint.distFrom(point, sample.m_cLocation));
				}
			}
		}
		return max;
	}

	@Override
	public GeoPoint findNearestPoint(GeoPoint point) {
		GeoPoint nearest = null;
		double best = Double.MAX_VALUE;
		for (Sample sample : getQueuedSamples()) {
			if (sample.m_cLocation != null) {
				double distance = GeoPoint.distFrom(point, sample.m_cLocation);
				// Negative distances are skipped. Null is returned when no sample has a location.
				if (distance >= 0 && distance < best) {
					best = distance;
					nearest = sample.m_cLocation;
				}
			}
		}
		return nearest;
	}

	@Override
	public int getSampleIndex() {
		return m_tStateMachine.sequence;
	}

	@Override
	public boolean isRestartNeeded() {
		return m_tStateMachine.lastAction == ClientAction.ActPleaseRestart;
	}

	@Override
	public void saveServerSettings(String serverName, String serverAddress, String serverPort, boolean usePair) {
		try {
			// The port is parsed before anything changes, so input that is not a number leaves
			// both the address and the port as they were.
			int port = Integer.parseInt(serverPort.trim());
			m_tStateMachine.appSetting.m_tServerIP = serverAddress;
			m_tStateMachine.appSetting.m_nServerPort = port;
		} catch (NumberFormatException e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * host:port
	 */
	@Override
	public void setServerUrl(String url) {
		// Splits at the last colon, for example "host:80" gives "host" and "80". With no colon, or
		// only a leading one, the whole string becomes the address and the port is kept.
		int colon = url.lastIndexOf(':');
		if (colon > 0) {
			saveServerSettings(null, url.substring(0, colon), url.substring(colon + 1), false);
		} else {
			m_tStateMachine.appSetting.m_tServerIP = url;
		}
	}

	@Override
	public String getServerName() {
		return m_tStateMachine.appSetting.m_tServerIP + ":" + m_tStateMachine.appSetting.m_nServerPort;
	}

	@Override
	public void setAutoReconnect(boolean enabled) {
		m_tStateMachine.sendAllowed = enabled;
	}

	@Override
	public void setTimeOffset(boolean offset, long time) {
		if (offset) {
			// With offset set, the time is added to the clock. Otherwise it is taken as the server
			// time itself.
			m_tStateMachine.lastServerTime = System.currentTimeMillis() + time;
		} else {
			m_tStateMachine.lastServerTime = time;
		}
	}

	@Override
	public int getSampleSize() {
		// The duration in seconds times 8000 samples per second. For example, 5 s gives 40 000
		// samples.
		return m_tSettings.getSampleDuration() * AUDIO_RATE;
	}

	@Override
	public int getMinSampleCount() {
		return 1;
	}

	@Override
	public int getMaxSampleCount() {
		return m_tStateMachine.initialPriority;
	}

	@Override
	public int getFrameCount() {
		return m_tStateMachine.pendingPackets.size();
	}

	@Override
	public NoiseSample getNoiseSample() {
		return m_tStateMachine.pendingSample;
	}

	@Override
	public int getDataCount() {
		return getQueuedSamples().size();
	}

	@Override
	public int getPendingDataCount() {
		return m_tStateMachine.pendingMessages.size();
	}

	@Override
	public boolean isLowPowerMode() {
		android.os.PowerManager manager = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
		// False when no power manager is available.
		return manager != null && manager.isPowerSaveMode();
	}

	@Override
	public int getSampleId(int index) {
		// Positions follow the HashMap's iteration order, which can change as samples are added or
		// removed. An index out of range gives -1.
		List<Sample> samples = new ArrayList<Sample>(getQueuedSamples());
		return index >= 0 && index < samples.size() ? samples.get(index).m_nId : -1;
	}

	@Override
	public int getSampleAt(int index) {
		return getSampleId(index);
	}

	@Override
	public int getSampleAtPosition(int index) {
		return getSampleId(index);
	}

	@Override
	public int sampleSlot(int index) {
		return getSampleId(index);
	}

	@Override
	public int indexOfSample(Sample sample) {
		// Uses the same HashMap order as getSampleId, with -1 when the sample is not cached.
		return new ArrayList<Sample>(getQueuedSamples()).indexOf(sample);
	}

	@Override
	public int sampleOrder(Sample sample) {
		return indexOfSample(sample);
	}

	@Override
	public int indexOfItem(SampleItem item) {
		return item != null ? indexOfSample(item.record) : -1;
	}

	@Override
	public int itemOrder(SampleItem item) {
		return indexOfItem(item);
	}

	@Override
	public int itemIndex(SampleItem item) {
		return indexOfItem(item);
	}

	@Override
	public int itemSlot(SampleItem item) {
		return indexOfItem(item);
	}

	@Override
	public int indexOfPoint(GeoPoint point) {
		int index = 0;
		for (Sample sample : getQueuedSamples()) {
			// The position of the first cached sample whose location equals the point, in the
			// map's order. A null point never matches.
			if (point != null && point.equals(sample.m_cLocation)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	public int pointIndex(GeoPoint point) {
		return indexOfPoint(point);
	}

	@Override
	public int pointSlot(GeoPoint point) {
		return indexOfPoint(point);
	}

	@Override
	public int indexOfTask(Task task) {
		Task current = m_tStateMachine.getTask();
		// The current task is the only entry: 0 when the ids match, -1 otherwise.
		return task != null && current != null && task.m_nTaskID == current.m_nTaskID ? 0 : -1;
	}

	@Override
	public int indexOfVelocity(Velocity velocity) {
		return m_tVelocities.indexOf(velocity);
	}

	@Override
	public int velocityOrder(Velocity velocity) {
		return indexOfVelocity(velocity);
	}

	@Override
	public int partnerIndex(PartnerInfo info) {
		return m_tPartners != null ? m_tPartners.indexOf(info) : -1;
	}

	@Override
	public int countByName(String name) {
		int count = 0;
		for (Sample sample : getQueuedSamples()) {
			if (name != null && name.equals(sample.m_tUserName)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int computeChecksum(byte[] data) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data);
		// The 32-bit CRC is cast to int, so values from 2^31 upward come out negative. For
		// example, 0xFFFFFFFF gives -1.
		return (int) crc.getValue();
	}

	@Override
	public int flagCount(boolean any) {
		int count = 0;
		for (Sample sample : getQueuedSamples()) {
			// With any set, every cached sample counts. Otherwise only confirmed ones count.
			if (any || sample.m_bIsConfirm) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getTotalCount() {
		return getDataCount();
	}

	@Override
	public int getCountFor(boolean any) {
		return flagCount(any);
	}

	@Override
	public int getErrorCount() {
		return m_tStateMachine.lastAction.isError ? 1 : 0;
	}

	@Override
	public int getErrorCountFor(boolean unregistered) {
		return getErrorCount();
	}

	@Override
	public int getUpdateCount(boolean any) {
		int count = 0;
		for (Sample sample : getQueuedSamples()) {
			// With any set, every cached sample counts. Otherwise only those with an update time
			// above 0 count.
			if (any || sample.m_nLastUpdateTime > 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isUpdateNeeded() {
		return m_tStateMachine.lastAction == ClientAction.ActObsoleteVersion;
	}

	@Deprecated
	@Override
	public int legacyValue(int value) {
		return value;
	}

	@Deprecated
	@Override
	public int getLegacyCount(boolean any) {
		return getCountFor(any);
	}

	@Override
	public int getWriteCount(boolean any) {
		return m_tStateMachine.queueCount;
	}

	@Override
	public int getReadCount(boolean any) {
		return m_nLastResultCounter;
	}

	@Override
	public int getSyncCount(boolean any) {
		synchronized (m_tSubmitting) {
			// The number of updates sent and not yet echoed back.
			return m_tSubmitting.size();
		}
	}

	@Override
	public int getUploadCount(boolean any) {
		return m_tStateMachine.pendingPackets.size();
	}

	@Override
	public int getFailedCount() {
		return m_tStateMachine.lastAction.isError ? 1 : 0;
	}

	@Override
	public int getSentCount() {
		return m_tStateMachine.sequence;
	}

	@Override
	public int getReceivedCount() {
		return m_tStateMachine.lastSequence;
	}

	@Override
	public boolean isTracking() {
		// Tracking means auto mode plus a fix within the last 10 s.
		return m_bAutoPosition && isGpsActive();
	}

	@Override
	public boolean isMapReady() {
		MainActivity activity = AppGlobals.getInstance().getActivity();
		// The map is ready once the shown activity has a tracking service.
		return activity != null && activity.getTrackingService() != null;
	}

	@Override
	public boolean isDemoMode() {
		return m_tStateMachine.activationState == SampleEnums.ApplicationType.NOT_ACTIVATE;
	}

	@Override
	public boolean isFirstRun() {
		return !m_tSettings.isEulaAccepted();
	}

	@Override
	public boolean isSoundEnabled() {
		return getVolume() > 0;
	}

	@Override
	public void setAutoPhoto(boolean autoPhoto) {
		writePreference("auto_photo", autoPhoto);
	}

	@Override
	public void setNoiseEnabled(boolean enabled) {
		// Switching noise cleaning on always selects Simple, and switching it off selects No.
		m_tSettings.setCleanNoise(enabled ? NoiseMode.Simple : NoiseMode.No);
	}

	@Override
	public void setSimVerified(boolean verified) {
		if (verified) {
			// Only a positive verification reaches the state machine. False changes nothing.
			m_tStateMachine.markSimCardVerified();
		}
	}
}
