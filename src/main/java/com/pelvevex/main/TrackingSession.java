/*
 * View-side contract for the map screen, which the presenter and MainActivity drive. Its sections
 * cover the map itself, map content, mode, task and partner data, indicators and buttons, and
 * panels and dialogs. The presenter mostly pushes state through these setters and reads back the
 * display mode, pipes, samples, task name, search text and settings panel. The int-returning
 * methods give the status code described in the interface comment.
 */
package com.pelvevex.main;

import com.teltevo.filter.NoiseMode;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.pelvevex.globals.DialogCallbacks;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.pelvevex.main.items.CorrelationHolder;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.settings.MeasurementView;
import com.rentatro.NetworkMonitor.NetworkState;

import java.util.Collection;
import java.util.List;

/**
 * The map screen (MainFragment), as its presenter and MainActivity drive it. Int results are 0 on
 * success and 39 when something threw.
 */
public interface TrackingSession extends DialogCallbacks {

	// Map
	MapController getMapController();

	/**
	 * The screen holds the current MapType; the presenter's getDisplayMode and applyMapType pass
	 * through to this and setMapType.
	 */
	MapType getDisplayMode();

	void setMapType(MapType mapType);

	void setMapEnabled(boolean enabled);

	void reloadMap();

	void centerMap(GeoPoint point);

	void shiftMapCenter(boolean shifted);

	void updateLocation(GeoPoint location);

	void refreshOverlay();

	/**
	 * The boolean result tells whether the map itself consumed the back press.
	 */
	boolean handleMapBack();

	boolean isFollowingLocation();

	// Map content
	List<PipeLine> getPipes();

	int drawZone(Zone zone, boolean showBlock);

	int clearZone();

	/**
	 * Returns the SampleItems currently on the map, the same kind of items addSample and
	 * removeSample change.
	 */
	Collection<SampleItem> getSamples();

	int addSample(SampleItem item);

	int removeSample(SampleItem item);

	int setSampleVisible(SampleItem item, boolean isVisible);

	int clearSamples();

	int redrawSamples();

	int showAllFeatures();

	int hideSampleLayer(MapItem item);

	void setSampleLayersVisible(boolean visible);

	/**
	 * Updates one correlation item's layer using the current location, the recorded location
	 * history, a distance and a pipe angle.
	 */
	void updateSampleLayer(MapItem<CorrelationHolder> leakItem, GeoPoint location,
						   Collection<LocationRecord> pointsHistory, double distance, double pipeAngle);

	/**
	 * Redraws the history markers from the given location records.
	 */
	void updateMarkers(Collection<LocationRecord> pointsHistory);

	// Mode, task and partner
	void setMode(TestMode mode);

	int clearModeSelection();

	int selectPipeMode();

	int selectSurveyMode();

	int selectCorrelationMode();

	void setCorrelationEnabled(boolean enabled);

	int setCorrelationVisible(boolean visible);

	String getTaskName();

	int setTaskName(String taskName);

	void showNoTaskName();

	/**
	 * Shows a sample count for the current task.
	 */
	void setTaskSamplesCount(int samples);

	int showSelectionDialog(List<Task> tasks);

	int showPartner(PartnerInfo partner, String status);

	int showPartnerList(List<PartnerInfo> partners);

	// Indicators and buttons
	int setConnectionStatus(NetworkState state);

	void setOfflineMode(boolean isOffline);

	void setHeartbeatRes(int res);

	void setGnssVisible(boolean isVisible);

	/**
	 * The level uses StatusColor, which is nested in SamplingPresenter.
	 */
	void setGnssLevel(SamplingPresenter.StatusColor level);

	int setSensorInStatus(boolean isActive);

	int setFilterMode(NoiseMode mode);

	int setEqualizerIcon(boolean on);

	void setIrCameraVisible(boolean visible);

	void updateVelocityDisplay();

	void setDistanceMeasurementIcon(boolean on);

	void setSampleButtonImage(boolean enabled);

	void setSampleAbortImage(boolean enabled);

	void setButtonsVisible(boolean invisible);

	void setMapControlsVisible(boolean visible);

	/**
	 * These int-returning pair methods sit alongside the boolean setter setMapControlsVisible.
	 */
	int hideMapControls();

	int showMapControls();

	/**
	 * The locate-me button has three look states: animating, default and pinned.
	 */
	void startLocateAnimation();

	void setLocateMeDefault();

	void setLocatePinned();

	void setFixLayerVisible(boolean isVisible);

	/**
	 * The fix-layer button has busy, on and off states, plus a separate visibility flag.
	 */
	void setFixLayerBusy();

	void setFixLayerOn();

	void setFixLayerOff();

	void setSearchAddressVisible(boolean show);

	/**
	 * Read by the presenter when an address search is submitted.
	 */
	String getSearchText();

	void setAddressEnabled(boolean enabled);

	int applyInnerContainer(boolean lock);

	// Panels and dialogs
	MeasurementView getSettingsPanel();

	int closeDrawer();

	/**
	 * Shows the close dialog; the presenter's confirmClose pairs with it.
	 */
	int showCloseDialog();
}
