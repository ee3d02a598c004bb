/*
 * Contract between the map host classes and the map screen's presenter, in two groups. The first
 * takes state and server data from the activity: noise and test modes, samples, pipes, network
 * state, tasks, partners and visibility. The second handles user actions on the map, such as
 * manual sample placement, item clicks, back and close, and the toolbar buttons. Callers receive
 * an int status from most methods, and nothing from the void ones.
 */
package com.pelvevex.main;

import com.teltevo.filter.NoiseMode;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.rentatro.NetworkMonitor.NetworkState;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The map screen's presenter (SamplingPresenter), as MainFragment and MainActivity call it.
 * Extends Countable, so implementations also provide count(). Most operations report through an
 * int result instead of void.
 */
public interface TrackingService extends Countable {

    // From the activity: state and server data
    int applyNoiseMode(NoiseMode mode);

    int addSample(Sample sample);

    int showPipes(Zone zone);

    int applyTestMode(TestMode mode);

    int applyNetworkState(NetworkState state);

    /**
     * Takes samples keyed by Integer, plus the set of keys that were updated.
     */
    int showMapForTasks(HashMap<Integer, Sample> samples, Set<Integer> updated);

    int showTasks(List<Task> tasks);

    int updatePartners(List<PartnerInfo> partners);

    int removeItem(SampleItem item);

    int addItemAndRefresh(SampleItem item);

    int applyVisibility(boolean visible);

    void applyMapType(MapType mapType);

    MapType getDisplayMode();

    MapController getMapController();

    void setPanelVisible(boolean isVisible, boolean submitted);

    void setRecordingFlag(boolean isRecording);

    int setBusy(boolean isBusy);

    int getRecordingStatus();

    void refreshView();

    void refreshAll();

    void setSelectedIndex(int containerId);

    // From the map screen: user actions
    int changeState(TestMode mode);

    void selectSample(String address, GeoPoint location);

    /**
     * Manual placement is a sequence: place a point, then either finish at a point or cancel.
     */
    int placeManualSample(GeoPoint point);

    int finishManualPlacement(GeoPoint point);

    int cancelManualPlacement();

    boolean isManualMode();

    /**
     * Flips the state that isManualMode reports.
     */
    int toggleManualMode();

    <T> boolean handleItemClick(MapItem<T> item);

    <T> void handleItemSelect(MapItem<T> item);

    /**
     * Takes an already-built SampleItem, while selectSample takes an address and location.
     */
    int handleSampleSelect(SampleItem item);

    boolean onBackPressed();

    int confirmClose();

    int onSampleButton();

    int onLocateMeClick();

    int onFixLayerClick();

    int openLayersManager();

    int editTaskName();

    int selectPartner();

    int openFilter();

    int openEqualizer();

    int openIrCamera();

    int openChat();

    int toggleDistance();

    int openAddressSearch();
}
