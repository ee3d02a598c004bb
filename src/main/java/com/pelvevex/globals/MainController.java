/*
 * Declares what the rest of the program may ask of the main activity, in one place: navigation and
 * exit, login and connection dialogs, the map and its layers, sample and correlation display,
 * sampling progress and the pipe listener, chat, and the description and settings dialogs. Callers
 * reach it through AppGlobals.getActivity(). It returns status codes rather than throwing, so
 * callers check the int result instead of catching exceptions. Methods returning void give no such
 * status.
 */
package com.pelvevex.globals;

import android.view.View;

import com.teltevo.f.model.Zone;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.SamplingDialogFragment;
import com.pelvevex.main.TrackingService;
import com.pelvevex.main.items.CorrelationHolder;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.pelvevex.pipelistener.SurveySensor;
import com.pelvevex.settings.SettingsDialog;
import com.chat.ChatMessage;
import com.quanerel.ListenerSampler.SampleResult;
import com.rentatro.NetworkMonitor.NetworkState;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * What the screens, samplers and the state ask of the main activity (AppGlobals.getActivity()).
 * Int results are 0 on success and 39 on a caught Throwable.
 */
public interface MainController extends Countable {
	// Start, exit and navigation
	void initListenerFragments(int containerId);
	int exit();
	int goBack();
	int handleBack();
	int onIdle();
	int getOptions();
	void runOnUi(Runnable task);
	void pause();

	// Login form and connection
	int resumeLogin();
	int submitLogin();
	void showWorkOfflineDialog();
	int showObsoleteVersionDialog();
	void showPermissionRequired();
	void requestBluetoothEnable();
	void showGnssPairingDialog();

	// Map and its data
	TrackingService getTrackingService();
	MapType getMapType();
	void setMapType(MapType mapType);
	void setMapLayer(MapType mapType);
	void reloadMap();
	void resetViews();
	void focusOn(GeoPoint point);
	boolean shouldShowToast();
	int setNoiseMode(NoiseMode mode);
	int setNetworkState(NetworkState state);
	int setRequestFlag(boolean requestFlag);
	int setSensorMode(boolean sensorMode);
	int setAutoCalibration(boolean state);
	int setIrCameraEnabled(boolean enabled);
	View getIrCameraController();
	int getTrackingStatus();
	int updateZone(Zone zone);
	/**
	 * Sample objects are shown on the map as items built by SampleItem.of, which returns null for
	 * a null sample and also when building the item throws, so items produced that way can arrive
	 * here as null.
	 */
	int updateSample(Sample sample);
	int updateSample(Sample sample, Sample origSample);
	int updateSamples(HashMap<Integer, Sample> samples, Set<Integer> updatedSet);
	/**
	 * The marker colour of an item comes from its SampleCallback, given the record's intensity and
	 * sample type; SampleItem.redraw hands the new bitmap to MapController.setItemIcon. Without a
	 * callback the dot is white.
	 */
	int updateSampleItem(SampleItem item);
	int removeSampleItem(SampleItem item);
	void onSampleObject(Object sample);
	int updateTasks(List<Task> tasks);
	int updatePartners(List<PartnerInfo> partners);
	void setVelocities(List<CustomVelocity> velocities);
	void showLocations(Collection<LocationRecord> locations);
	void showPipeMode();
	<T> void showItemDialog(MapItem<T> item);
	void showLayersDialog();
	void openInMaps(GeoPoint location);
	void toggleDistanceMeasure(MapController map);
	void closeDistanceMeasure();
	boolean isDistanceMeasureShown();

	// Samples and correlation
	int showSampleDialog(SampleItem item);
	/**
	 * The marker text from SampleItem.getTitle puts the record's m_tAddress on a second line only
	 * when it is neither null nor empty. For example, a LEAK sample of level 41.6 with no address
	 * is titled "LEAK 42".
	 */
	void setSampleAddress(SampleItem item, String address);
	int onSampleSaved(Sample sample);
	void publishSample(SampleItem item);
	/**
	 * SampleItem.of builds a CorrelationHolder for any sample that is a CorrelationRecord, so
	 * correlation results reach this method as that subtype, with the record in its public record
	 * field.
	 */
	void showCorrelationDetails(CorrelationHolder corr, MapItem item);
	void closeCorrelationDetails(Sample sample, double leakLength);
	boolean isCorrelationDetailsShown();
	boolean isCorrelationDetailsOpen();
	void moveCorrelationPoint(Sample sample, GeoPoint point);
	void updateLeakLocation(CorrelationRecord corr, GeoPoint location, double length, double radius);
	void showCorrelationPath(CorrelationRecord corr, GeoPoint point, Collection<LocationRecord> locations, double length, double radius);
	void hideCorrelationResults();
	void showSpectrogram(CorrelationHolder corr);
	void updateSpectrogram(CorrelationRecord corr);

	// Sampling progress and pipe listener
	int showSamplingProgress(int seconds, int circles, String message, int colorRes, SamplingDialogFragment.OnSamplingFinishedListener listener);
	int dismissSamplingProgress();
	void closeSamplingProgress();
	boolean isSamplingIdle();
	SurveySensor getSurveySensor();
	int hideListener(boolean resetCalibration);
	int setListenerActive(boolean active, long userId);
	int pushListenerSample(SampleResult sample);
	int processSamples(double[] transmitBuffer, double[] receiveBuffer, double sampleRate, boolean firstError);
	int showHydrophoneMessage();
	void setMonitorState(int monitorState, boolean requiresLookupMode);

	// Chat
	int showChat();
	int hideChat();
	int resetChatInput();
	int onChatMessage(ChatMessage message);

	// Dialogs
	void showDescription(int titleRes, int textRes);
	/**
	 * The shorter overload takes only the title and text resources; this one adds label resources
	 * and click listeners for a positive and a negative button.
	 */
	void showDescription(int titleRes, int textRes, int positiveRes, int negativeRes, View.OnClickListener positive, View.OnClickListener negative);
	int showSettings();
	SettingsDialog getSettingsDialog();
	int showDevelopmentDialog();
	void showVelocityCreationFailed();
}
