package com.pelvevex.main;

import com.teltevo.filter.NoiseMode;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.pelvevex.main.model.SampleItem;
import com.rentatro.NetworkState;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Extends Countable, so implementations also provide count(). Most operations report through an
 * int result instead of void.
 */
public interface TrackingService extends Countable {

    int setNoiseMode(NoiseMode mode);

    int addGeoPoint(GeoPoint point);

    int addSample(Sample sample);

    int setZone(Zone zone);

    int setTestMode(TestMode mode);

    int addItem(SampleItem item);

    int setNetworkState(NetworkState state);

    /**
     * Takes samples keyed by Integer together with a set of Integer keys in a single call.
     */
    int addSamples(HashMap<Integer, Sample> map, Set<Integer> removeList);

    int setTasks(List<Task> tasks);

    int setFilterEnabled(boolean enabled);

    void setIndex(int index);

    void setMapType(MapType mapType);

    void selectPoint(String name, GeoPoint point);

    void setModes(boolean auto, boolean manual);

    <T> boolean containsMapItem(MapItem<T> mapItem);

    int start();

    int removeGeoPoint(GeoPoint point);

    int applyTestMode(TestMode mode);

    int removeItem(SampleItem item);

    int setPartners(List<PartnerInfo> partners);

    <T> void removeMapItem(MapItem<T> mapItem);

    void setAutoMode(boolean auto);

    int stop();

    int updateItem(SampleItem item);

    int setCorrelationModeEnabled(boolean enabled);

    int pause();

    int resume();

    int reset();

    int refresh();

    int save();

    int flush();

    int saveResults();

    boolean isRunning();

    MapController getMapController();

    void clearItems();

    void clearSamples();

    MapType getMapType();

    boolean isRecording();

    int updateUi();

    int updateMapView();

    int getItemCount();

    int getSampleCount();

    int getStatus();

    int getProgress();

    int getPointCount();
}
