/*
 * Keeps the app's user settings in memory and mirrors them in one private SharedPreferences file,
 * each value under its own key. initialize must run first: it stores the Context used for every
 * preference read and write, then loadSettings reads each key, builds the pipe velocity through
 * loadPipeSettings and copies several values into the shared state machine. Missing keys fall back
 * to resource or MapConstants defaults. Setters update a field and commit the matching key, and
 * some also push the change into the audio control of the global CWorker state. A few setters
 * return bit flags for a failed commit or an exception, while the rest report failures only
 * through the log.
 */
package com.rentatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.teltevo.StateMachineClient;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.teltevo.filter.NoiseMode;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums.SensorType;
import com.pelvevex.R;
import com.pelvevex.config.MapConstants;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.MapType;
import com.rentatro.location.LocationProvider;

public class SettingsStore {

	/**
	 * Set by initialize and used by every method that touches preferences, so none of them can run
	 * before initialize.
	 */
	private Context context;

	// ///////////////////////////////////////////////////////////////
	private boolean micEnabled = false;
	private boolean audioEnhanceShifting = false;
	/**
	 * Not read from or written to preferences; only resetSettings assigns it.
	 */
	private boolean useDefaultPreset = true;
	private boolean audioHighFrequencyClean = true;
	private boolean sendNoiseFile = false;
	/**
	 * Written only by setHydrophoneMode, which setSensorType calls; loadSettings leaves it at
	 * false.
	 */
	private boolean hydrophoneMode = false;
	private SensorType sensorType;
	/**
	 * Comes from loadPipeSettings or setVelocity; it is null after setVelocity(null) or if loading
	 * threw before any velocity was built.
	 */
	private Velocity velocity;
	/**
	 * When no value is stored, the default comes from the default_record_duration integer
	 * resource.
	 */
	private int sampleDuration;
	private AudioControl.AudioEngine audioControl;
	private boolean audioAlwaysOn = false;

	private boolean headsetAutoGain;

	/**
	 * These three start from MapConstants values, and loadSettings falls back to the same
	 * constants' ordinals, so an unset key leaves them unchanged.
	 */
	private MapType mapImplementation = MapConstants.MAP_PROVIDER;
	private LocationProvider locationImplementation = MapConstants.COORDINATE_SOURCE;
	private CoordinateSystem chinaFixTransform = MapConstants.COORDINATE_SYSTEM;

	private boolean autoConfirmSurvey;

	private boolean autoConfirmSurveyResult;

	private boolean newSurveyAlgo;

	private boolean playListenerStereo;

	private int autoGainVolume;

	private int autoGainMax;

	private int pipascopeGain;

	private int goodQualityValue;

	private DistanceUnit measurementUnit;

	private DiameterUnit diameterUnit;

	private boolean sessionFlag = false;

	private NoiseMode cleanNoise = NoiseMode.No;

	private GeoPoint unusedPipeProfile = null;

	private boolean multiMaterialsCorrelation;

	private boolean attachToPipe = true;

	private boolean fixOutOfBracket = true;

	private boolean showSearchAddress = false;

	private long allowBeOffline;

	private long lastCheckTime;

	/**
	 * -1 is both the load default and the value resetSettings restores.
	 */
	private int lastTaskId;

	/**
	 * "none" is the load default and the value clearLastPartner sets; resetSettings sets an empty
	 * string instead.
	 */
	private String lastPartner;

	/**
	 * Copied to the state machine's initialPriority at load.
	 */
	private int sendWavNumber = 1;

	private boolean eulaAccepted;

	private String customerName;

	private String userName;

	/**
	 * Holds the latest password passed to saveUserDetails, even when that call did not persist it.
	 */
	private String password;

	// ///////////////////////////////////////////////////////////////
	// Lifecycle methods
	// ///////////////////////////////////////////////////////////////

	private Velocity loadPipeSettings(SharedPreferences cPreferences) {
		// Builds the velocity in one of two ways. When both custom keys exist, a CustomVelocity
		// made from them goes to the app state and a default-constructed PipeDiameterVelocity is
		// returned. Otherwise the pipe type id and diameter keys build a PipeDiameterVelocity. Any
		// Throwable is logged, and the method returns whatever velocity was assigned by then, or
		// null if none was.
		PipeDiameterVelocity velocity = null;
		try {
			AppState state = AppGlobals.getInstance().getState();

			// Both keys are required; a lone name or value falls through to the pipe branch.
			if (cPreferences.contains("com.iquarius.preference.velocity_name")
					&& cPreferences.contains("com.iquarius.preference.velocity_value")) {

				String velocityName = cPreferences.getString("com.iquarius.preference.velocity_name", "");
				// Stored as a float, so the value comes back at float precision widened to double.
				double velocityValue = cPreferences.getFloat("com.iquarius.preference.velocity_value", 0);

				CustomVelocity cv = new CustomVelocity(velocityName, velocityValue);

				// the custom velocity goes to the state, a default pipe velocity is returned
				state.setCustomVelocity(cv);
				velocity = new PipeDiameterVelocity();

			} else {
				// The fallback id is the id of the first entry in the pipe type table.
				int defaultPipeType = PipeType.m_acPipeType[0].m_nId;

				int pipeTypeId = cPreferences.getInt("com.iquarius.preference.pipe_type", defaultPipeType);
				// pipeTypeOfOrdinal may return a type whose id differs from the stored one; the
				// check below reports that case instead of failing.
				PipeType pipeType = PipeType.pipeTypeOfOrdinal(pipeTypeId);

				// Defaults to 6.0 when no diameter is stored.
				double diameter = cPreferences.getFloat("com.iquarius.preference.pipe_diameter_inch", 6.0F);

				velocity = new PipeDiameterVelocity(pipeType, diameter);

				// validate data
				if (pipeType.m_nId != pipeTypeId) {
					// The velocity already uses the returned type; the state is only told which
					// stored id did not match.
					state.reportInvalidPipeType(pipeTypeId);
				}
			}

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return velocity;
	}


	/**
	 * Reads every stored setting into the fields, then copies several of them into the state
	 * machine. Resources come from the context argument, but preferences come from this.context,
	 * which initialize sets just before calling this. The state must be a CWorker for the cast
	 * below.
	 */
	private void loadSettings(Context context) {

		AppState state = AppGlobals.getInstance().getState();
		Resources res = context.getResources();

		SharedPreferences cPreferences = this.context.getSharedPreferences(
				"com.iquarius.settings.preference", Context.MODE_PRIVATE);

		StateMachineClient cStateMachine = ((CWorker) state).getStateMachine();

		// The load default is true, although the field initializer is false; the loaded value
		// replaces it.
		sendNoiseFile = cPreferences.getBoolean(
				"com.iquarius.preference.send_noise_file", true);
		// The stored int is an ordinal used as an index into SensorType.values(); ACCELEROMETER is
		// the fallback when the key is unset.
		sensorType = SensorType.values()[cPreferences
				.getInt("com.iquarius.preference.sensor_type", SensorType.ACCELEROMETER.ordinal())];
		sampleDuration = cPreferences.getInt(
				"com.iquarius.preference.sample_duration",
				res.getInteger(R.integer.default_record_duration));
		pipascopeGain = cPreferences.getInt(
				"com.iquarius.preference.pipascope_gain", 3);
		autoGainVolume = cPreferences.getInt(
				"com.iquarius.preference.auto_gain_volume_value", 5);
		autoGainMax = cPreferences.getInt(
				"com.iquarius.preference.auto_gain_max", 500);
		headsetAutoGain = cPreferences.getBoolean(
				"com.iquarius.preference.headset_auto_gain", false);
		autoConfirmSurvey = cPreferences.getBoolean(
				"com.iquarius.preference.auto_confirm_survey", false);
		autoConfirmSurveyResult = cPreferences.getBoolean(
				"com.iquarius.preference.auto_confirm_survey_result", false);
		newSurveyAlgo = cPreferences.getBoolean(
				"com.iquarius.preference.new_survey_algo", false);
		playListenerStereo = cPreferences
				.getBoolean(
						"com.iquarius.preference.play_listener_stereo",
						false);
		goodQualityValue = cPreferences.getInt(
				"com.iquarius.preference.good_quality_value", 50);
		// Units are stored as ordinals and mapped back through fromOrdinal, with MapConstants
		// supplying the fallback unit.
		measurementUnit = DistanceUnit.fromOrdinal(cPreferences
				.getInt("com.iquarius.preference.measurement_unit", MapConstants.DISTANCE_UNIT.ordinal()));
		diameterUnit = DiameterUnit
				.fromOrdinal(cPreferences.getInt(
						"com.iquarius.preference.diameter_unit", MapConstants.DIAMETER_UNIT.ordinal()));
		cPreferences.getInt("com.iquarius.preference.pipe_type", 0);

		// This must run before the state machine block below, which hands the velocity on as its
		// pipe. It may also set a custom velocity on the state.
		velocity = loadPipeSettings(cPreferences);

		int cleanNoiseNumber = cPreferences.getInt(
				"com.iquarius.preference.clean_noise", NoiseMode.Simple.ordinal());
		// Out-of-range ordinals fall back to Simple: a stored -1, or any value equal to or beyond
		// the number of NoiseMode constants, becomes NoiseMode.Simple before values() is indexed.
		if (cleanNoiseNumber < 0 || cleanNoiseNumber >= NoiseMode.values().length) {
			cleanNoiseNumber = NoiseMode.Simple.ordinal();
		}
		cleanNoise = NoiseMode.values()[cleanNoiseNumber];

		sendWavNumber = cPreferences.getInt(
				"com.iquarius.preference.send_wav_number", 1);

		multiMaterialsCorrelation = cPreferences.getBoolean(
				"com.iquarius.preferences.multi_materials_correlation", false);
		attachToPipe = cPreferences.getBoolean(
				"com.iquarius.preference.is_attach_to_pipe", true);
		fixOutOfBracket = cPreferences.getBoolean(
				"com.iquarius.preference.is_fix_out_of_bracket", true);

		showSearchAddress = cPreferences.getBoolean(
				"com.iquarius.preference.is_show_search_address", false);

		audioAlwaysOn = cPreferences.getBoolean("com.iquarius.preference.is_always_audio_on", false);

		// 0 is the fallback ordinal for the audio engine.
		audioControl = AudioControl.AudioEngine.fromOrdinal(cPreferences.getInt("com.iquarius.preference.audio_control_implementation", 0));

		allowBeOffline = cPreferences.getLong(
				"com.iquarius.preference.allow_be_offline", 0);
		lastCheckTime = cPreferences.getLong(
				"com.iquarius.preference.last_cheak_time", 0);
		lastTaskId = cPreferences
				.getInt("com.iquarius.preference.last_taskID", -1);
		lastPartner = cPreferences.getString(
				"com.iquarius.preference.last_partner", "none");
		eulaAccepted = cPreferences.getBoolean("com.iquarius.preference.eula", false);
		customerName = cPreferences.getString(
				"com.iquarius.preference.customer_name", "");
		userName = cPreferences.getString(
				"com.iquarius.preference.user_name", "");
		password = cPreferences
				.getString("com.iquarius.preference.password", "");

		// Mic state is not persisted, so each load starts it off; setMicEnabled changes it only in
		// memory and on the audio control.
		micEnabled = false;
		audioEnhanceShifting = cPreferences.getBoolean("com.iquarius.preference.audio_enhance_shifting", true);
		audioHighFrequencyClean = cPreferences.getBoolean("com.iquarius.preference.audio_clean_high_frequencies", true);

		// Each of these three keys stores an ordinal. chinaFixTransform indexes
		// CoordinateSystem.values() directly, while the other two go through fromOrdinal.
		mapImplementation = MapType.fromOrdinal(cPreferences.getInt("com.iquarius.preference.map_implemnetation_type", MapConstants.MAP_PROVIDER.ordinal()));
		locationImplementation = LocationProvider.fromOrdinal(cPreferences.getInt("com.iquarius.preference.location_implementation_type", MapConstants.COORDINATE_SOURCE.ordinal()));
		chinaFixTransform = CoordinateSystem.values()[cPreferences.getInt("com.iquarius.preference.china_fix_location_transform_type", MapConstants.COORDINATE_SYSTEM.ordinal())];

		// Pushes loaded values to the shared state machine, pairing fields by position, e.g.
		// lastTaskId becomes sessionIndex and attachToPipe becomes sendAllowed. None of the
		// setters in this class update these state machine fields later.
		cStateMachine.autoSubmit = autoConfirmSurvey;
		cStateMachine.pipe = velocity;
		cStateMachine.sensorType = sensorType;
		cStateMachine.selectedUser = lastPartner;
		cStateMachine.sessionIndex = lastTaskId;
		cStateMachine.initialPriority = sendWavNumber;
		cStateMachine.partnerReady = multiMaterialsCorrelation;
		cStateMachine.sendAllowed = attachToPipe;
		cStateMachine.receiveAllowed = fixOutOfBracket;
		cStateMachine.coordinateSystem = chinaFixTransform;
	}


	/**
	 * Records the flag and sets the chopper on the CWorker's audio control to match. The field is
	 * assigned first, so if the cast or the audio call throws, it keeps the new value and the
	 * error is only logged.
	 */
	private void setHydrophoneMode(boolean isHydrophone) {

		AppState state = AppGlobals.getInstance().getState();
		try {

			hydrophoneMode = isHydrophone;
			((CWorker) state).audioControl
					.setChopperEnabled(hydrophoneMode);

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	public boolean isShowSearchAddress() {
		return this.showSearchAddress;
	}

	/**
	 * Sets the in-memory partner to "none" and removes the key, so the next load also yields the
	 * "none" default.
	 */
	public void clearLastPartner() {
		try {
			this.lastPartner = "none";
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			cPreferences
					.edit()
					.remove("com.iquarius.preference.last_partner")
					.commit();
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Resets a fixed set of fields in memory and removes a list of keys in one commit. It returns
	 * 0 on success, or 0x28 (0x8 | 0x20 = 40) when the commit reports false. Fields whose keys are
	 * removed but which are not reset here, such as autoConfirmSurvey, playListenerStereo and
	 * velocity, keep their values until the next load.
	 */
	public int resetSettings() {

		int i = 0;

		AppGlobals.getInstance().getState();

		this.lastTaskId = -1;
		this.lastPartner = "";
		this.measurementUnit = DistanceUnit.METER;
		this.diameterUnit = DiameterUnit.INCH;
		// Memory gets No, but the load fallback for the removed key is Simple, so the value seen
		// after a restart differs from the one right after this call.
		this.cleanNoise = NoiseMode.No;

		this.micEnabled = false;
		// False in memory, but the removed key loads back as true.
		this.audioEnhanceShifting = false;
		this.useDefaultPreset = true;
		this.audioHighFrequencyClean = true;
		this.password = "";

		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		// All removals go through one editor, so they commit together, and the commit result is
		// the only failure signal.
		boolean resetResult = cPreferences
				.edit()
				.remove("com.iquarius.preference.allow_be_offline")
				.remove("com.iquarius.preference.last_cheak_time")
				.remove("com.iquarius.preference.last_taskID")
				.remove("com.iquarius.preference.last_partner")
				.remove("com.iquarius.preference.measurement_unit")
				.remove("com.iquarius.preference.diameter_unit")
				.remove("com.iquarius.preference.clean_noise")
				.remove("com.iquarius.preference.audio_enhance_equalizer")
				.remove("com.iquarius.preference.audio_enhance_shifting")
				.remove("com.iquarius.preference.audio_enhance_volume")
				.remove("com.iquarius.preference.audio_clean_high_frequencies")
				.remove("com.iquarius.preference.auto_confirm_survey")
				.remove("com.iquarius.preference.pipe_type")
				.remove("com.iquarius.preference.pipe_diameter_inch")
				.remove("com.iquarius.preference.password")
				.remove("com.iquarius.preference.play_listener_stereo").commit();

		if (!resetResult)
			i |= 0x8 | 0x20; // preferences miss
		return i;
	}

	/**
	 * Returns 0 regardless of any state.
	 */
	public int zeroCode() {
		return 0;
	}

	/**
	 * Must be called before any setter: it stores the context used by all preference access, then
	 * loads the settings. It always returns 0.
	 */
	public int initialize(Context context) {
		int status = 0;
		this.context = context;

		loadSettings(context);

		return status;
	}

	// ///////////////////////////////////////////////////////////////
	// Accessors
	// ///////////////////////////////////////////////////////////////
	public DiameterUnit getDiameterUnit() {
		return diameterUnit;
	}

	public NoiseMode getCleanNoise() {
		return cleanNoise;
	}

	public AudioControl.AudioEngine getAudioEngine() {
		// Returns the engine chosen at load; no setter in this class changes it.
		return audioControl;
	}

	public long getAllowBeOffline() {
		return allowBeOffline;
	}

	public int getLastTaskId() {
		return lastTaskId;
	}

	public String getLastPartner() {
		return lastPartner;
	}

	public boolean isEulaAccepted() {
		return eulaAccepted;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isMicEnabled() {
		return micEnabled;
	}

	public boolean isAudioEnhanceShifting() {
		return audioEnhanceShifting;
	}

	public boolean isUseDefaultPreset() {
		return useDefaultPreset;
	}

	public boolean isAudioHighFrequencyClean() {
		return audioHighFrequencyClean;
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	public int getSampleDuration() {
		return sampleDuration;
	}

	public boolean isHeadsetAutoGain() {
		return headsetAutoGain;
	}

	public int getAutoGainMax() {
		return this.autoGainMax;
	}

	public int getGoodQualityValue() {
		return this.goodQualityValue;
	}

	public boolean isAutoConfirmSurvey() {
		return this.autoConfirmSurvey;
	}

	public boolean isAutoConfirmSurveyResult() {
		return this.autoConfirmSurveyResult;
	}

	public boolean isNewSurveyAlgo() {
		return this.newSurveyAlgo;
	}

	public boolean isPlayListenerStereo() {
		return playListenerStereo;
	}

	public DistanceUnit getMeasurementUnit() {
		return this.measurementUnit;
	}

	public Velocity getVelocity() {
		// When a custom velocity was stored, this is the default PipeDiameterVelocity, and the
		// custom velocity is held by the app state.
		return velocity;
	}

	public MapType getMapImplementation() {
		return mapImplementation;
	}

	public LocationProvider getLocationImplementation() {
		return locationImplementation;
	}

	public boolean isAudioAlwaysOn() { return audioAlwaysOn; };

	// ///////////////////////////////////////////////////////////////
	// Mutators
	// ///////////////////////////////////////////////////////////////

	public void saveUserDetails(String customerName, String userName,
			String userPassword, long allowBeOffline, boolean savePassword) {
		// Updates the three credential fields in memory, then writes the customer name, user name
		// and offline allowance in one commit. The password key is written only when savePassword
		// is true; otherwise any previously stored password stays as it was. A false commit is
		// logged, not returned.
		try {
			this.customerName = customerName;
			this.userName = userName;
			this.password = userPassword;

			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor cEditor = cPreferences.edit();
			cEditor.putString("com.iquarius.preference.customer_name", customerName);
			cEditor.putString("com.iquarius.preference.user_name", userName);
			cEditor.putLong("com.iquarius.preference.allow_be_offline", allowBeOffline);
			if (savePassword)
				cEditor.putString("com.iquarius.preference.password", userPassword);
			if (!cEditor.commit())
				AppGlobals.log("save user details cPreferences.commit return false");
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * The field is updated before the commit, and the commit result is not checked, so memory and
	 * storage can differ if the write fails.
	 */
	public void setLastTaskId(int lastTaskId) {
		this.lastTaskId = lastTaskId;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putInt("com.iquarius.preference.last_taskID", lastTaskId)
				.commit();
	}

	public void setLastPartner(String lastPartner) {
		this.lastPartner = lastPartner;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putString("com.iquarius.preference.last_partner", lastPartner)
				.commit();
	}

	/**
	 * Same pattern: memory first, then a single-key commit.
	 */
	public void setEulaAccepted(boolean value) {
		this.eulaAccepted = value;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putBoolean("com.iquarius.preference.eula", value)
				.commit();
	}

	/**
	 * The order is field, then stored ordinal, then audio control. If the CWorker cast or the
	 * audio call throws, the field and the stored value already hold the new mode, and the error
	 * is only logged.
	 */
	public void setCleanNoise(NoiseMode cleanNoiseMode) {

		AppState state = AppGlobals.getInstance().getState();

		try {

			this.cleanNoise = cleanNoiseMode;
			this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE)
					.edit().putInt("com.iquarius.preference.clean_noise", cleanNoiseMode.ordinal()).commit();
			((CWorker) state).audioControl
					.setCleanParameters(cleanNoiseMode);

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

	}

	/**
	 * In memory only: the flag drives the audio equalizer when an audio control exists, and it is
	 * never written to preferences.
	 */
	public void setMicEnabled(boolean enabled) {

		AppState state = AppGlobals.getInstance().getState();

		try {

			AudioControl audioControl = ((CWorker) state).audioControl;

			this.micEnabled = enabled;
			if (audioControl != null) {
                audioControl.setDoAudioEqualizerEnabled(enabled);
            }

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

	}

	/**
	 * Commits first, then updates the field and the audio control. The audio control is not
	 * null-checked, so if it is missing, the stored and in-memory values still change and the
	 * exception is logged.
	 */
	public void setAudioEnhanceShifting(boolean enabled) {

		AppState state = AppGlobals.getInstance().getState();

		try {

			AudioControl audioControl = ((CWorker) state).audioControl;

			SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
			cPreferences.edit()
					.putBoolean("com.iquarius.preference.audio_enhance_shifting", enabled)
					.commit();

			this.audioEnhanceShifting = enabled;
			audioControl.setShiftingEnabled(enabled);

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

	}

	/**
	 * Same order as setAudioEnhanceShifting, applied to the high-frequency cleaning flag.
	 */
	public void setAudioHighFrequencyClean(boolean enabled) {

		AppState state = AppGlobals.getInstance().getState();

		try {

			AudioControl audioControl = ((CWorker) state).audioControl;

			SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
			cPreferences.edit().putBoolean(
					"com.iquarius.preference.audio_clean_high_frequencies",
					enabled).commit();

			this.audioHighFrequencyClean = enabled;
			audioControl.setHighFrequencyCleaning(enabled);

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

	}

	/**
	 * Stored as the ordinal that loadSettings uses to index CoordinateSystem.values(). A null
	 * value throws on ordinal() after the field is already set, and that exception is logged.
	 */
	public void setChinaFixTransform(CoordinateSystem newValue){
		try {
			this.chinaFixTransform = newValue;
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			cPreferences.edit()
					.putInt("com.iquarius.preference.china_fix_location_transform_type", newValue.ordinal())
					.commit();
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Commits before assigning the field, so if preference access throws, the field keeps its old
	 * value; a false commit still updates it.
	 */
	public void setMapImplementation(MapType newValue){
		try {
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			cPreferences.edit()
					.putInt("com.iquarius.preference.map_implemnetation_type", newValue.ordinal())
					.commit();
			this.mapImplementation = newValue;
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Same ordering as setMapImplementation.
	 */
	public void setLocationImplementation(LocationProvider newValue){
		try {
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			cPreferences.edit()
					.putInt("com.iquarius.preference.location_implementation_type", newValue.ordinal())
					.commit();
			this.locationImplementation = newValue;
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Takes an ordinal, not the enum. An index outside SensorType.values() throws before anything
	 * is stored, and the exception is logged. Otherwise the ordinal is committed, and hydrophone
	 * mode is on only when the ordinal equals HYDROPHONE's, e.g. HYDROPHONE.ordinal() enables the
	 * chopper and any other sensor disables it.
	 */
	public void setSensorType(int sensorType) {

		try {

			AppGlobals.getInstance().getState();

			this.sensorType = SensorType.values()[sensorType];

			SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
			cPreferences.edit().putInt("com.iquarius.preference.sensor_type", sensorType).commit();

			boolean hydro = sensorType == SensorType.HYDROPHONE.ordinal();
			setHydrophoneMode(hydro);

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

	}

	/**
	 * No range check: any int is stored and later returned by getSampleDuration.
	 */
	public void setSampleDuration(int sampleDuration) {

		this.sampleDuration = sampleDuration;

		SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
		cPreferences.edit().putInt("com.iquarius.preference.sample_duration", sampleDuration).commit();

	}

	/**
	 * A null unit throws on ordinal() after the field is set, and nothing in this method catches
	 * it.
	 */
	public void setDiameterUnit(DiameterUnit diameterUnit) {
		this.diameterUnit = diameterUnit;
		SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
		cPreferences.edit().putInt("com.iquarius.preference.diameter_unit", diameterUnit.ordinal()).commit();
	}

	public void setMeasurementUnit(DistanceUnit measurementUnit) {
		this.measurementUnit = measurementUnit;
		SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
		cPreferences.edit().putInt("com.iquarius.preference.measurement_unit", measurementUnit.ordinal()).commit();
	}

	/**
	 * Unlike most setters, this one changes the field only after a successful commit. It returns 0
	 * on success, 3 (0x1 | 0x2) when the commit reports false, and 39 (0x1 | 0x2 | 0x4 | 0x20)
	 * when an exception is thrown. The state machine's autoSubmit, copied from this field at load,
	 * is not updated.
	 */
	public int setAutoConfirmSurvey(boolean confimSurvey) {
		int i = 0;
		try {
			SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
			boolean confirmResult = cPreferences.edit().putBoolean("com.iquarius.preference.auto_confirm_survey", confimSurvey).commit();
			if (confirmResult) {
				this.autoConfirmSurvey = confimSurvey;
			} else
				i |= 0x1 | 0x2; //"''cPreferences.commit()'' returned false"

		} catch (Throwable e) {
			i |= 0x1 | 0x2 | 0x4 | 0x20; //"exception occured during accessing shared preferences"
			AppGlobals.logError(e);
		}
		return i;
	}

	/**
	 * Same flags and update-on-success rule as setAutoConfirmSurvey, applied to the survey-result
	 * key.
	 */
	public int setAutoConfirmSurveyResult(boolean confimSurvey) {
		int i = 0;
		try {

			SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
			boolean confirmResult = cPreferences.edit().putBoolean("com.iquarius.preference.auto_confirm_survey_result", confimSurvey).commit();
			if (confirmResult) {
				this.autoConfirmSurveyResult = confimSurvey;
			} else
				i |= 0x1 | 0x2; //"''cPreferences.commit()'' returned false"

		} catch (Throwable e) {
			i |= 0x1 | 0x2 | 0x4 | 0x20; //"exception occured during accessing shared preferences"
			AppGlobals.logError(e);
		}
		return i;
	}

	/**
	 * Same codes written in decimal: 1 | 2 = 3 on a false commit, and 1 | 2 | 4 | 32 = 39 on an
	 * exception.
	 */
	public int setNewSurveyAlgo(boolean newSurveyAlgo) {
		int i = 0;

		try {
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			boolean commitResult = cPreferences
					.edit()
					.putBoolean("com.iquarius.preference.new_survey_algo", newSurveyAlgo)
					.commit();
			if (commitResult) {
				this.newSurveyAlgo = newSurveyAlgo;
			} else
				i |= 1 | 2; //"''cPreferences.commit()'' returned false"

		} catch (Throwable e) {
			i |= 1 | 2 | 4 | 32; //"exception occured during accessing shared preferences"
			AppGlobals.logError(e);
		}

		return i;
	}

	/**
	 * Updates the field and the key; the state machine's initialPriority keeps the value copied at
	 * load.
	 */
	public void setSendWavNumber(int sendWavNumber) {
		this.sendWavNumber = sendWavNumber;

		SharedPreferences cPreferences = this.context.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
		cPreferences.edit().putInt("com.iquarius.preference.send_wav_number", sendWavNumber).commit();
	}

	/**
	 * Keeps exactly one of the two stored forms, because loadPipeSettings prefers the custom keys
	 * whenever both exist. Null clears only the custom name and value, so the next load rebuilds
	 * from the pipe keys. A non-custom velocity must be a PipeDiameterVelocity, since it is cast
	 * to read its type id and diameter. A CustomVelocity removes the pipe keys and stores its name
	 * and value. Numbers are saved as floats, so a diameter of 6.0 round-trips exactly but long
	 * fractions lose digits.
	 */
	public void setVelocity(Velocity velocity) {
		this.velocity = velocity;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor cEditor = cPreferences.edit();

		if (this.velocity == null)
			cEditor.remove("com.iquarius.preference.velocity_name").remove(
					"com.iquarius.preference.velocity_value");

		else if (!(velocity instanceof CustomVelocity))
			cEditor.remove("com.iquarius.preference.velocity_name")
					.remove("com.iquarius.preference.velocity_value")
					.putInt(
							"com.iquarius.preference.pipe_type",
							((PipeDiameterVelocity) velocity).getPipeType().m_nId)
					.putFloat(
							"com.iquarius.preference.pipe_diameter_inch",
							(float) ((PipeDiameterVelocity) velocity)
									.getDiameter());

		else
			cEditor.remove("com.iquarius.preference.pipe_type").remove(
					"com.iquarius.preference.pipe_diameter_inch").putString(
					"com.iquarius.preference.velocity_name", velocity.getName())
					.putFloat("com.iquarius.preference.velocity_value",
							(float) velocity.getValue());

		cEditor.commit();
	}

	/**
	 * Persists first, then applies stay-open to the audio control only when the state and its
	 * audio control are non-null. There is no try/catch, so a state that is not a CWorker throws
	 * to the caller.
	 */
	public void setAudioAlwaysOn(boolean newValue){

		this.audioAlwaysOn = newValue;

		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putBoolean("com.iquarius.preference.is_always_audio_on", newValue)
				.commit();

		AppState state = AppGlobals.getInstance().getState();
		if(state != null) {
			AudioControl audioControl = ((CWorker) state).audioControl;
			if (audioControl != null) {
				audioControl.setStayOpen(newValue);
			}
		}
	};

	/**
	 * The key uses the "preferences" prefix, matching what loadSettings reads.
	 */
	public void setMultiMaterialsCorrelation(boolean value) {
		this.multiMaterialsCorrelation = value;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putBoolean("com.iquarius.preferences.multi_materials_correlation",
						value).commit();
	}

	/**
	 * Changes only the field and the key; the state machine's sendAllowed, copied at load, stays
	 * as it was.
	 */
	public void setAttachToPipe(boolean value) {
		this.attachToPipe = value;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putBoolean("com.iquarius.preference.is_attach_to_pipe", value).commit();
	}

	/**
	 * Changes only the field and the key; the state machine's receiveAllowed, copied at load,
	 * stays as it was.
	 */
	public void setFixOutOfBracket(boolean value) {
		this.fixOutOfBracket = value;
		SharedPreferences cPreferences = this.context
				.getSharedPreferences("com.iquarius.settings.preference",
						Context.MODE_PRIVATE);
		cPreferences
				.edit()
				.putBoolean("com.iquarius.preference.is_fix_out_of_bracket", value)
				.commit();
	}

	/**
	 * The field is set before the commit, so it changes even if preference access then throws.
	 */
	public void setShowSearchAddress(boolean showSearchAddress) {
		try {
			this.showSearchAddress = showSearchAddress;
			SharedPreferences cPreferences = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE);
			cPreferences
					.edit()
					.putBoolean("com.iquarius.preference.is_show_search_address",
							showSearchAddress).commit();

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * The field takes the new value whether or not the commit succeeds; a false commit is only
	 * logged.
	 */
	public void setPlayListenerStereo( boolean enabled) {
		try {
			boolean commitResult = this.context
					.getSharedPreferences("com.iquarius.settings.preference",
							Context.MODE_PRIVATE).edit()
					.putBoolean("com.iquarius.preference.play_listener_stereo", enabled)
					.commit();
			this.playListenerStereo = enabled;

			if ( ! commitResult ) {
				AppGlobals.log("Failed save preference: " + "PLAY_LISTENER_STEREO");
			}

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

}
