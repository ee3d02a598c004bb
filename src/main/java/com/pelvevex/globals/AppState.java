package com.pelvevex.globals;

import android.app.Activity;

import com.teltevo.StateMachineClient;
import com.teltevo.ValueHolder;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.ApplicationType;
import com.teltevo.config.CorrelationState;
import com.teltevo.config.types.SampleSettings;
import com.teltevo.config.SampleStatus;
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
import com.pelvevex.globals.options.enums.MapType;
import com.pelvevex.globals.options.enums.SensorType;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.bluetooth.BluetoothGnssConnector;
import com.pelvevex.main.items.SampleItem;
import com.quanerel.SampleResult;
import com.rentatro.ASPhotoManager;
import com.rentatro.BluetoothHeadsetController;
import com.rentatro.PlugListener;
import com.rentatro.location.LocationCallback;
import com.rentatro.location.LocationProvider;
import com.rentatro.NetworkState;
import com.rentatro.NetworkStateListener;

import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * Central application state held by AppGlobals. Through the extended interfaces it also listens to
 * state machine, system key, photo, location, network and plug events, so every implementation
 * must handle all of them.
 */
public interface AppState extends StateMachineClient.StateMachineListener, SystemKeyListener,
    Countable, ASPhotoManager.PhotoListener, LocationCallback, NetworkStateListener,
    PlugListener {

	String getLoginName();

	void setLoginRemembered(boolean remember);

	int getQueueSize();

	void setOfflineMode(boolean offline);

	boolean isGpsAvailable();

	boolean isLoggedIn();

	boolean isSampleLocked();

	boolean isEditable();

	boolean isHighPrecision();

	int getLoginAttempts();

	void clearFetchedSamples();

	ApplicationType getApplicationType();

	double[] getNoiseFilters();

	boolean isSpeedKnown();

	double getMaxDistance();

	boolean isAltitudeKnown();

	boolean isAccuracyKnown();

	void toggleOnlineMode();

	boolean isBearingKnown();

	boolean isRecorderRunning();

	int getSampleIndex();

	boolean isAudioPlaying();

    boolean isPhotoPending();

	boolean isSensorConnected();

	BluetoothGnssConnector.GnssState getGnssState();

	boolean isRestartNeeded();

	int getCurrentIndex();

	double computePipeValue(PipeType pipeType, double value);

	/**
	 * Distance and bearing come back through the ValueHolder arguments, separate from the int
	 * return value.
	 */
	int computeCorrelation(GeoPoint point, GeoPoint reference, CorrelationRecord record, List<PipeLine> pipes, ValueHolder<Double> distanceHolder, ValueHolder<Double> bearingHolder);

	/**
	 * Raw sample bytes travel with the descriptions and the status in a single call.
	 */
	int addSample(Sample sample, String posDescription, String mapDescription,
			SampleStatus sampleStatus, byte[] data);

	int addSampleResult(SampleResult result);
	int setDiameterUnit(DiameterUnit unit);
	int setTestMode(TestMode testMode);
	int setMapType(MapType mapType);
	int setDistanceUnit(DistanceUnit unit);
	int setSensorType(SensorType sensorType);

	int setSampleEdit(SampleEdit sampleEdit);

    int setLocationProvider(LocationProvider location);
	int setNoiseFilters(double[] filters);
	void setLoginRetries(int retries);
	/**
	 * Receives the request code and the parallel arrays from an activity's permission result.
	 */
	void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] attributes);
	void addCorrelationSample(CorrelationSample correlationSample);
	void setCoordinateSystem(CoordinateSystem reference);
	void setCustomVelocity(CustomVelocity customVelocity, int depth);
    void setSampleItem(SampleItem item);
	void setProjectItem(SampleItem<Sample> sample, Project project);
	void saveServerSettings(String serverName, String serverAddress, String serverPort, boolean usePair);
    void setTimeOffset(boolean offset, long time);
	void sendBytes(byte[] data, int size);

	List<CustomVelocity> getVelocityList();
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
	boolean isAutoSampleEnabled();
	NoiseSample getNoiseSample();
	int getDataCount();
	int getPendingDataCount();
	NoiseMode getNoiseMode();
	SampleItem getFocusedItem();

	byte[] getPictureBytes();

	String getUserName();
	String getUserId();
	String getServerName();

	DistanceUnit getDistanceUnit();
	DiameterUnit getDiameterUnit();

	boolean isPaused();
	boolean isSampleHighPrecision();
	void goOffline();
	boolean isLowPowerMode();
	boolean isOnline();
	boolean isSyncing();
	LocationProvider getLocationProvider();
	int getSampleRate();
	boolean isBluetoothConnected();
	BluetoothHeadsetController getHeadsetController();
	boolean isHeadsetConnected();
	void resetSession();
	void startSampling();
	boolean isRecording();
	void stopSampling();
	boolean isSampling();

    Collection<Sample> getPendingSamples();

	int getSampleCount();
	void saveSettings();
	void loadSettings();
	void clearCache();
	boolean isGpsEnabled();
	boolean isNetworkAvailable();
	boolean isServerReachable();
	boolean isCacheEmpty();

	List<CustomVelocity> getCustomVelocityList();

	int getSampleId(int index);
	int indexOfSample(Sample sample);
	int indexOfTask(Task task);
	int indexOfVelocity(Velocity velocity);
	int indexOfItem(SampleItem item);
	int countByName(String name);
	int computeChecksum(byte[] data);
	void saveCredentials(String name, String password);
	/**
	 * The flag value comes back through the holder, separate from the boolean return.
	 */
	boolean readFlag(ValueHolder<Boolean> holder);

	boolean isTracking();
	boolean isMapReady();
	boolean isDemoMode();
	boolean isAdminUser();
	boolean isFirstRun();
	MapType getMapType();
	SampleSettings getSampleSettings();
	int getFailedCount();
	int getSentCount();
	int getReceivedCount();
	boolean isSoundEnabled();
	boolean isVibrationEnabled();
	boolean isAutoUploadEnabled();
	boolean isLocationLocked();

    SampleEdit getSampleEdit();

	int indexOfPoint(GeoPoint point);
	int sampleOrder(Sample sample);
	int partnerIndex(PartnerInfo info);
	int velocityOrder(Velocity velocity);
	int itemOrder(SampleItem item);
    void setCurrentIndex(int index);
	/**
	 * AppGlobals.log and logError forward here, so this receives every logged message, including
	 * full stack traces.
	 */
	void debugLog(String message);
	/**
	 * The network state comes back through the holder, separate from the boolean return.
	 */
	boolean hasNetworkState(ValueHolder<NetworkState> holder);
	int getSampleAt(int index);
	int pointIndex(GeoPoint point);
	int itemIndex(SampleItem item);
	void setServerUrl(String url);
	void setAutoReconnect(boolean enabled);
	/**
	 * The queue comes back through the holder, separate from the boolean return.
	 */
	boolean hasQueuedSamples(ValueHolder<Queue<Sample>> holder);
	int sampleSlot(int index);
	int pointSlot(GeoPoint point);
	int itemSlot(SampleItem item);
	int flagCount(boolean any);
	void setUserName(String userName);
	int getSampleAtPosition(int index);
	GeoPoint findNearestPoint(GeoPoint point);
	void setRecordingEnabled(boolean enabled);
	/**
	 * Deprecated, so callers get a compiler warning; new code should not depend on it.
	 */
	@Deprecated
	int legacyValue(int value);
	GeoPoint snapPoint(GeoPoint point);
	void setLocationEnabled(boolean enabled);
	String getString(int resId);

	void setDebugMode(boolean enabled);

    void setSensorEnabled(boolean enabled);
	void setMapCentered(boolean centered);
	void setAutoPhoto(boolean autoPhoto);
	void setNoiseEnabled(boolean enabled);
	void setPipeEnabled(boolean enabled);
	void setBluetoothEnabled(boolean enabled);
	void setSimVerified(boolean verified);
	/**
	 * This is a separate method from count, which comes from Countable; the two are declared
	 * independently.
	 */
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
	/**
	 * Deprecated like legacyValue, so callers get a compiler warning.
	 */
	@Deprecated
	int getLegacyCount(boolean any);

	TestMode getTestMode();

	int getWriteCount(boolean any);
	CorrelationState getCorrelationState();
	int getReadCount(boolean any);
	GeoPoint getLastPoint();
	int getSyncCount(boolean any);
	Task getCurrentTask();
	int getUploadCount(boolean any);
	PartnerInfo getCurrentPartner();
}
