/*
 * Declares the map operations: following the user, showing and hiding layers, placing, moving,
 * linking and merging sample markers, drawing correlation results, and reading view size, offsets
 * and counts. It extends SampleCallback, so an implementation also takes the sample callbacks.
 * Most add, set and count methods return an int, while pure view updates such as centerOn or
 * moveSample return void.
 */
package com.pelvevex.globals;

import android.view.View;

import com.teltevo.data.model.ModelEntry;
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
import com.pelvevex.map.MapItem;
import com.pelvevex.main.map.MapLayerType;
import com.pelvevex.main.map.MapWidget;
import com.pelvevex.pipelistener.SurveySensor;
import com.pelvevex.settings.SettingsDialog;
import com.listener.ListenerDevice;
import com.quanerel.SampleCallback;
import com.rentatro.NetworkState;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public interface MapController extends SampleCallback {
	boolean isSampleRunning();
	void showLayers();
	MapLayerType getMapLayerType();
	void centerOnUser();
	boolean isFollowing();
	void startFollowing();
	void stopFollowing();
	boolean isZoomLocked();
	void hideLayers();
	void refreshSamples();
	void clearOverlays();

	/**
	 * Reports that sampling has finished through the given listener rather than through the return
	 * value.
	 */
	int startSamplingDialog(int layerIndex, int pipeIndex, String sampleDescription, int correlationMode, SamplingDialogFragment.OnSamplingFinishedListener listener);
	int setNoiseMode(NoiseMode mode);
	int addSampleMarker(Sample sample);
	int connectSamples(Sample sampleA, Sample sampleB);
	int addModelEntry(ModelEntry entry);
	int addListener(ListenerDevice listener);
	int addSampleItem(SampleItem sampleItem);
	int setNetworkState(NetworkState state);
	/**
	 * Takes samples keyed by integer together with a separate set of the keys that are expected.
	 */
	int mergeSamples(HashMap<Integer, Sample> map, Set<Integer> expected);
	int addTasks(List<Task> tasks);

    void setBottomPadding(int height);
    void moveBy(int x, int y);

    /**
     * Takes a text resource id, a visibility value and a listener for each of the two buttons, so
     * one call sets up both buttons.
     */
    void showDialogButtons(int positiveTextRes, int negativeTextRes, int positiveVisibility, int negativeVisibility, View.OnClickListener positiveListener, View.OnClickListener negativeListener);

	void setLayerVisible(int layerIndex, boolean visible);

    void showCorrelation(CorrelationRecord record);
    void showCorrelationAt(CorrelationRecord correlation, GeoPoint point, double radius, double bearing);
    /**
     * Takes the same kind of record, point, radius and bearing as showCorrelationAt, plus a
     * collection of location records.
     */
    void showCorrelationRecords(CorrelationRecord currentRecord, GeoPoint endPoint, Collection<LocationRecord> records, double radius, double bearing);
    
    void centerOn(GeoPoint point);
    void setSampleRadius(Sample sample, double radius);
    void moveSample(Sample sample, GeoPoint point);

	void attachMap(MapWidget map);
	<T> void addMapItem(MapItem<T> mapItem);
	void setMapType(MapLayerType mapType);
	void setCorrelationHolder(CorrelationHolder holder);
	void attachHolder(CorrelationHolder holder, MapItem mapItem);
	void setItemLabel(SampleItem item, String text);
	void setTag(Object tag);
	/**
	 * Takes work as a Runnable to run in the map's context instead of returning a value.
	 */
	void runOnMap(Runnable runnable);
	void addLocations(Collection<LocationRecord> records);

	int setMarkersVisible(boolean enable);
	int getVisibleCount();
	int getSampleIndex(Sample sample);
	int removeItem(SampleItem sampleItem);
	int removePartners(List<PartnerInfo> partners);
	int setRouteVisible(boolean visible);
	int getMarkerCount();
	int containsItem(SampleItem sampleItem);
	int setLocationsEnabled(boolean enabled);
	void setVelocity(List<CustomVelocity> velocities);
	int getZoomLevel();
	int setCompass(boolean enable);
	void updateItem(SampleItem item);
	int getSelectedCount(boolean sample);
	int getTotalCount();
	int getPendingCount();
	SettingsDialog getSettingsDialog();
	int getHeight();
	int getWidth();
	int getOffsetX();
	int getOffsetY();
	int getPaddingLeft();
	int getPaddingRight();
	int getDrawCount();
    int getLayerCount();
    boolean hasLayers();
    int getLayerIndex();
    int getRadius();
    int getSpeed();
	SurveySensor getSurveySensor();
	void reloadSurvey();
	void reconnect();
	void stopAll();
	void pause();
	TrackingService getTrackingService();
	void resume();
}
