/*
 * Declares one interface that combines the app's shared queries and commands with the listener
 * roles it must also fill. An implementation is installed with AppGlobals.setState and reached
 * through AppGlobals.getInstance().getState(). AppGlobals.log and logError pass every message to
 * its debugLog. Some queries return an extra result through a ValueHolder argument while the
 * return value carries something else, so the caller must supply the holder and read it after the
 * call.
 */
package com.pelvevex.globals;

import android.app.Activity;

import com.teltevo.StateMachineClient;
import com.teltevo.ValueHolder;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums.ApplicationType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.config.SampleEnums;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Project;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.NoiseSample;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.Velocity;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.SystemKeyListener;
import com.pelvevex.correlation.SampleEdit;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.MapType;
import com.pelvevex.globals.enums.SensorType;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.bluetooth.BluetoothGnssConnector;
import com.pelvevex.main.items.SampleItem;
import com.quanerel.ListenerSampler.SampleResult;
import com.rentatro.ASPhotoManager;
import com.rentatro.BluetoothHeadsetController;
import com.rentatro.HeadsetPlugReceiver.PlugListener;
import com.rentatro.location.LocationCallback;
import com.rentatro.location.LocationProvider;
import com.rentatro.NetworkMonitor.NetworkState;
import com.rentatro.NetworkMonitor.NetworkStateListener;

import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * Extends seven interfaces, so an implementation must also provide count() from Countable and the
 * callbacks of the state machine, system key, photo, location, network and headset plug listeners.
 */
public interface AppState extends StateMachineClient.StateMachineListener, SystemKeyListener,
    Countable, ASPhotoManager.PhotoListener, LocationCallback, NetworkStateListener,
    PlugListener {

	String getSavedUserName();

	void setLoginRemembered(boolean remember);

	int getQueueSize();

	void setOfflineMode(boolean offline);

	boolean isGpsAvailable();

	boolean isLoggedIn();

	boolean isActionLocked();

	boolean isEditable();

	boolean isHighPrecision();

	int getLoginAttempts();

	void clearFetchedSamples();

	ApplicationType getApplicationType();

	double[] getEqualizerValues();

	boolean isSpeedKnown();

	double getMaxDistance();

	boolean isAltitudeKnown();

	boolean isAccuracyKnown();

	void refresh();

	boolean isBearingKnown();

	boolean isRecordingActive();

	int getSampleIndex();

	boolean isAudioPlaying();

    boolean isPhotoPending();

	boolean isSensorOk();

	BluetoothGnssConnector.State getGnssState();

	boolean isRestartNeeded();

	int getSelectedIndex();

	/**
	 * Takes a pipe type and a value and returns a velocity as a double; what value means is up to
	 * the implementation.
	 */
	double getPipeVelocity(PipeType pipeType, double value);

	/**
	 * The pipe length between the two points and the leak's distance from the first come back
	 * through the ValueHolder arguments, separate from the int return value.
	 */
	int calculatePipeLength(GeoPoint point, GeoPoint reference, CorrelationRecord record, List<PipeLine> pipes, ValueHolder<Double> lengthHolder, ValueHolder<Double> distanceHolder);

	/**
	 * Takes a sample, two description texts, a new status and a raw byte payload in one call and
	 * returns an int.
	 */
	int updateSample(Sample sample, String posDescription, String mapDescription,
			SampleStatus sampleStatus, byte[] data);

	/**
	 * These setters return an int instead of void, so each one can report a result to its caller.
	 */
	int setSurveySample(SampleResult result);
	int setDiameterUnit(DiameterUnit unit);
	int setTestMode(TestMode testMode);
	int setMapImplementation(MapType mapType);
	int setDistanceUnit(DistanceUnit unit);
	int setSensorType(SensorType sensorType);

	int setPendingEdit(SampleEdit sampleEdit);

    int setLocationProvider(LocationProvider location);
	int setFilters(double[] filters);
	void setLoginRetries(int retries);
	/**
	 * Takes the activity along with the request code, the permissions and an int result array, the
	 * same shape as the activity's permission-result callback, so that callback can be passed
	 * straight through.
	 */
	void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] attributes);
	void requestSample(CorrelationSample correlationSample);
	void setCoordinateSystem(CoordinateSystem reference);
	void addCustomVelocity(CustomVelocity customVelocity, int depth);
    int setSelectedSample(SampleItem item);
	void publish(SampleItem<Sample> sample, Project project);
	void saveServerSettings(String serverName, String serverAddress, String serverPort, boolean usePair);
    void setTimeOffset(boolean offset, long time);
	int saveSample(byte[] data);

	List<CustomVelocity> getVelocities();
	boolean isVelocityUpdated();
	Velocity getVelocity();
	int getSampleDuration();
	boolean hasProjects();
	Project[] getProjects();
	CoordinateSystem getCoordinateSystem();
	int getSampleSize();
	int getMinSampleCount();
	int getMaxSampleCount();
	int getFrameCount();
	int getVolume();
	int getMaxVolume();
	boolean isAutoSample();
	NoiseSample getNoiseSample();
	int getDataCount();
	int getPendingDataCount();
	NoiseMode getNoiseMode();
	SampleItem getSelectedSample();

	byte[] getPicture();

	String getUserName();
	String getServerName();

	DistanceUnit getDistanceUnit();
	DiameterUnit getDiameterUnit();

	boolean isSuspended();
	boolean isSampleHighPrecision();
	void goOffline();
	boolean isLowPowerMode();
	boolean isOnline();
	boolean isSubmitting();
	LocationProvider getLocationProvider();
	int getSampleRate();
	boolean isBluetoothConnected();
	BluetoothHeadsetController getHeadsetController();
	boolean getSensorState();
	void resetSamples();
	void startMeasurement();
	boolean isRecording();
	void stopMeasurement();
	boolean isSampling();

    Collection<Sample> getPendingSamples();

	int getSampleCount();
	void saveSettings();
	void loadSettings();
	void clearCache();
	boolean isGpsActive();
	boolean isNetworkAvailable();
	boolean isServerReachable();
	boolean isCacheEmpty();

	List<CustomVelocity> getCustomVelocities();

	int getSampleId(int index);
	int indexOfSample(Sample sample);
	int indexOfTask(Task task);
	int indexOfVelocity(Velocity velocity);
	int indexOfItem(SampleItem item);
	int countByName(String name);
	int computeChecksum(byte[] data);
	void saveCredentials(String name, String password);
	/**
	 * Like readNetworkState, pollPendingSamples and getSensorEnabled, this writes its value into
	 * the caller's holder and returns a separate boolean; the caller creates the holder first and
	 * reads it afterwards.
	 */
	boolean readFlag(ValueHolder<Boolean> holder);

	boolean isTracking();
	boolean isMapReady();
	boolean isDemoMode();
	boolean isMaster();
	boolean isFirstRun();
	MapType getMapImplementation();
	SampleEnums.SensorType getSampleInfo();
	int getFailedCount();
	int getSentCount();
	int getReceivedCount();
	boolean isSoundEnabled();
	boolean isVibrationEnabled();
	boolean isAutoSaveEnabled();
	boolean isLocationLocked();

    SampleEdit getPendingEdit();

	int indexOfPoint(GeoPoint point);
	int sampleOrder(Sample sample);
	int partnerIndex(PartnerInfo info);
	int velocityOrder(Velocity velocity);
	int itemOrder(SampleItem item);
    void selectSample(int index);
	/**
	 * Both AppGlobals.log and AppGlobals.logError end up here, so every global log line passes
	 * through this one method.
	 */
	void debugLog(String message);
	boolean readNetworkState(ValueHolder<NetworkState> holder);
	int getSampleAt(int index);
	int pointIndex(GeoPoint point);
	int itemIndex(SampleItem item);
	void setServerUrl(String url);
	void setAutoReconnect(boolean enabled);
	/**
	 * The queue of samples comes back inside the holder, not as the return value.
	 */
	boolean pollPendingSamples(ValueHolder<Queue<Sample>> holder);
	int sampleSlot(int index);
	int pointSlot(GeoPoint point);
	int itemSlot(SampleItem item);
	int flagCount(boolean any);
	void setUserName(String userName);
	int getSampleAtPosition(int index);
	GeoPoint findNearestPoint(GeoPoint point);
	void setRecording(boolean enabled);
	@Deprecated
	int legacyValue(int value);
	GeoPoint snapPoint(GeoPoint point);
	void setLocationEnabled(boolean enabled);
	String getString(int resId);

	void setInternetReport(boolean enabled);

    void setEarphoneEnabled(boolean enabled);
	void setAutoMode(boolean auto);
	void setAutoPhoto(boolean autoPhoto);
	void setNoiseEnabled(boolean enabled);
	void setRunning(boolean running);
	void setBluetoothEnabled(boolean enabled);
	void setSimVerified(boolean verified);
	int getTotalCount();
	int getCountFor(boolean any);
	int getErrorCount();
	int getErrorCountFor(boolean unregistered);
	int getRetries();
	int getRetriesFor(boolean unregistered);
	int getTimeoutFor(boolean unregistered);

    void resetState();

    int getUpdateCount(boolean any);
    boolean isUpdateNeeded();
	@Deprecated
	int getLegacyCount(boolean any);

	TestMode getTestMode();

	int getWriteCount(boolean any);
	CorrelationState getCorrelationState();
	int getReadCount(boolean any);
	GeoPoint getCurrentPoint();
	int getSyncCount(boolean any);
	Task getTask();
	int getUploadCount(boolean any);
	PartnerInfo getPartner();

	// Service plumbing: the activity's 100 ms loop, messages and logging.
	boolean isInitialized();
	int periodicUpdate();
	void logError(String message);
	void logEvent(String tag, String message);
	/**
	 * Queues a text for the map banner; getMessage hands it over once.
	 */
	void showMessage(String message);
	String getMessage();
	int onPhoneRinging();
	int onPhoneIdle();
	boolean isVolumeKeyHandled();

	// Login, session and online state.
	boolean isEulaAccepted();
	void setEulaAccepted(boolean accepted);
	boolean shouldShowLogin();
	/**
	 * Takes the remember choice together with the credentials, unlike setLoginRemembered, which
	 * sets it on its own.
	 */
	int login(String customerName, String userName, String password, boolean remember);
	int logout();
	String getLastError();
	String getSavedCustomerName();
	String getSavedPassword();
	int requestPasswordReset(String customerName, String userName);
	String getCustomerName();
	boolean isVirtual();
	void waitForConnection();
	boolean isAdvancedMode();

	// Mode and correlation status read by the map presenter on every tick.
	int getSubmittedSampleIndex();
	int getWaitingSampleIndex();
	boolean getAutoFlag();
	int getBadgeCount();
	boolean hasSettings();
	int requestTaskList();
	int toggleEqualizer();
	int toggleNoiseMode();
	int finishTest();

	// Tasks, partners and chat.
	int chooseTask(Task task);
	int createTask(String taskName);
	int loadUsers();
	int selectPartner(PartnerInfo partner);
	int disconnectPartner();
	int setLastMessage(String message);

	// Samples and their dialogs.
	boolean hasPending();
	Collection<Sample> getQueuedSamples();
	int addPicture(Sample sample);
	int saveRecord(Sample sample);
	int deleteSample(SampleItem item);
	int removeSample(SampleItem item);
	boolean canPublish();
	boolean isPublished();
	int requestAutoAddress(SampleItem item);
	int getQualityThreshold();
	int startPlayback(byte[] wav, int sampleRate);
	int stopPlayback();
	boolean isLoading();
	int startNewSample();
	int saveChanges();
	void saveLastVelocity(Velocity velocity);
	boolean hasPipes();
	void setCustomVelocity(CustomVelocity customVelocity);
	void reportInvalidPipeType(int pipeTypeId);

	// Location and map coordinates.
	GeoPoint toMapPoint(GeoPoint point);
	GeoPoint fromMapPoint(GeoPoint point);
	int setManualPoint(GeoPoint point);
	void cancelManual();
	int submitPoint(GeoPoint point);

	// Audio, samplers and the pipe listener.
	void setVolumeLevel(int level);
	void updateVolumeState(boolean ok, long timeChange);
	boolean isRecorderAdjustEnabled();
	boolean isVolumeAdjustEnabled();
	boolean isProgressEnabled();
	boolean getEqualizerParam();
	int getEqualizerTimeMs();
	int getLowPassOverride();
	int getLowPassFrequency();
	void setLowPassFrequency(int frequency);
	void loadFilterParams();
	boolean isEarphoneEnabled();
	int connectAudioDevice();
	/**
	 * The sensor's on flag comes back through the holder, separate from the boolean return.
	 */
	boolean getSensorEnabled(ValueHolder<Boolean> holder);
	void setStartSurvey(boolean start);
	void setCalibrationReset(boolean reset);
	boolean isAutoVelocity();

	// Settings screens.
	boolean isAudioEnhanceEqualizer();
	void setAudioEnhanceEqualizer(boolean enabled);
	boolean isAudioEnhanceShifting();
	void setAudioEnhanceShifting(boolean enabled);
	boolean isAudioEnhanceVolume();
	void toggleAudioEnhanceVolume();
	boolean isAudioCleanHighFrequencies();
	void setAudioCleanHighFrequencies(boolean enabled);
	boolean isAutoAddress();
	void setAutoAddress(boolean enabled);
	boolean isFixSensorLedOn();
	void setFixSensorLedOn(boolean on);
	boolean isNewSurveyAlgo();
	void setNewSurveyAlgo(boolean enabled);
	int getSurveyAlgo();
	boolean isPlayListenerStereo();
	void setPlayListenerStereo(boolean enabled);
	boolean isSearchAddressService();
	void setSearchAddressService(boolean enabled);
	void setSampleTime(int seconds);
	boolean isInternetReportEnabled();
	boolean isIrCameraShown();
	void setShowIrCamera(boolean show);
	boolean isBluetoothShown();
	void setShowBluetooth(boolean show);
	int getFrequency();
	void setFrequency(int frequency);
	int getParameterValue(int parameter);
	Velocity getSelectedVelocity();
	void setSelectedVelocity(Velocity velocity);
	List<CustomVelocity> getFilteredVelocities();
	boolean hasFilteredVelocities();
	boolean isOperating();
	void setAutoSample(boolean enabled);
	boolean isAutoModeEnabled();
	boolean isSampleVisible();
	boolean isCorrelationActive();
	boolean isMonitoring();
	void setContinuous(boolean continuous);
	void setSampleEnabled(boolean enabled);
	void setTaskVisible(boolean visible);
	void setAdaptive(boolean adaptive);

	// Bluetooth headset.
	BluetoothHeadsetController.BluetoothState getBluetoothState();
	int pairBluetooth();
}
