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
import com.pelvevex.main.model.CorrelationHolder;
import com.pelvevex.main.model.SampleItem;
import com.pelvevex.settings.MeasurementView;
import com.rentatro.NetworkState;

import java.util.Collection;
import java.util.List;

/**
 * View side of a tracking session. It extends DialogCallbacks, as LoginView does.
 */
public interface TrackingSession extends DialogCallbacks {

	int getDiameter();

	int getBufferSize();

	MapController getMapController();

	int getMaxItems();

	List<PipeLine> getPipeLines();

	void showHelp();

	void clearView();

	void updateStatus();

	MapType getMapType();

	String getTitle();

	int setNoiseMode(NoiseMode noiseMode);

	/**
	 * A final modifier on an interface parameter does not bind implementations.
	 */
	int setPartner(PartnerInfo partner, final String zoneName);

	int setZone(Zone zone, boolean simpleMode);

	/**
	 * Takes a raw MapItem, unlike the generic MapItem<T> methods of TrackingService, so the
	 * payload type is not checked.
	 */
	int addMapItem(MapItem item);

	int addItem(SampleItem item);

	/**
	 * There are two addItem overloads, and implementations must keep both paths consistent.
	 */
	int addItem(SampleItem item, boolean fromService);

	int setNetworkState(NetworkState networkState);

	int setName(String name);

	int setTasks(List<Task> tasks);

	void setPoint(GeoPoint point);

	void setTestMode(TestMode testMode);

	/**
	 * StatusColor is nested in TrackingPresenter, so this interface depends on that class.
	 */
	void setStatusColor(TrackingPresenter.StatusColor color);

	/**
	 * Correlation items carry a CorrelationHolder payload. The call also passes the point, the
	 * pipe records and two sums.
	 */
	void addCorrelation(MapItem<CorrelationHolder> item, GeoPoint point, Collection<LocationRecord> pipeRecords,
			double correlationSum, double currentSum);

	void setMapType(MapType mapType);

	void setRecords(Collection<LocationRecord> records);

	void setBatteryEnabled(boolean enabled);

	int removeItem(SampleItem item);

	int setPartners(List<PartnerInfo> partners);

	int setVisible(boolean visible);

	void setIndex(int number);

	void selectPoint(GeoPoint point);

	void setDelay(int delay);

	void setCorrelationActive(boolean enabled);

	void setButtonListEnabled(boolean enabled);

	MeasurementView getMeasurementView();

	void setPaused(boolean paused);

	int setSampleVisible(boolean visible);

	void startRecording();

	int setMeasureEnabled(boolean enabled);

	void stopRecording();

	void clearSelection();

	void setSaving(boolean isSaving);

	void reset();

	void setEnabled(boolean enabled);

	void setSampling(boolean enabled);

	boolean isBusy();

	void setMarker(boolean enabled);

	boolean isRecording();

	int getSelectedIndex();

	void setFilter(boolean filterOn);

	int getStartCount();

	void setLocked(boolean locked);

	int getStopCount();

	void setRunning(boolean running);

	String getName();

	void setPipeVisible(boolean visible);

	Collection<SampleItem> getItems();

	void setSampleListVisible(boolean visible);

	void release();

	void setShowHints(boolean show);

	void updateUi();

	void close();

	int getIndex();

	int getSampleRate();

	int getCount();

	int getWindowCount();

	int getListSize();

	int getDelay();
}
