/*
 * Drives the tracking screen by reading the shared application state and the main activity through
 * AppGlobals and pushing what it finds into the TrackingSession view given to the constructor. The
 * periodic count() call does most of the syncing when the view is shown: test mode, correlation
 * progress, messages, task name, GPS heartbeat, queued samples, badge, filter mode and GNSS
 * indicator. Some view parts are updated only when a cached field differs from the state. The
 * `mode` field is a small manual-placement state machine: AUTO goes to MANUAL_WAIT_TO_POSITION,
 * then to MANUAL, and toggleManualMode returns it to AUTO. That field decides how samples are
 * shown and whether map taps set a manual point. Most methods catch Throwable, log it and return
 * Constants.EC_ExceptionOccur or a neutral value.
 */
package com.pelvevex.main;

import android.graphics.Color;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.R;
import com.pelvevex.bluetooth.BluetoothGnssConnector;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.pelvevex.pipelistener.SurveySensor;
import com.rentatro.location.LocationProvider;
import com.rentatro.NetworkMonitor.NetworkState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Presenter for tracking screen
 */
public class SamplingPresenter implements Countable, SampleItem.SampleCallback, TrackingService
{
    /**
     * The one view that receives every UI update from this presenter; the shown code assigns it
     * only in the constructor.
     */
    private TrackingSession view;
    /**
     * Last test mode pushed to the view; count() calls setMode only when the state's mode
     * differs from this.
     */
    private TestMode loginState= TestMode.NOT_LOGGED_IN;
    /**
     * Starts in AUTO. While MANUAL_WAIT_TO_POSITION is pending, setSampleVisible gets false as its
     * second argument.
     */
    private TrackingMode mode = TrackingMode.AUTO;

    /**
     * True while a zone's pipes are on the map; onFixLayerClick then clears them instead
     * of submitting the current point.
     */
    private boolean pipesShown =false;
    /**
     * Last GPS activity flag turned into a heartbeat icon by count(). It starts false, so no icon
     * is set until the state first reports GPS as active.
     */
    private boolean gpsActive=false;
    /**
     * Becomes true once state.readFlag succeeds. Until then count() retries the read on every
     * call; afterwards the equalizer icon is no longer set from it.
     */
    private boolean dataLoaded=false;
    /**
     * Guards the one-time network-state read in count(). It stays false, and the read is retried
     * each cycle, until readNetworkState reports success.
     */
    private boolean taskLoaded=false;
    /**
     * Location remembered by selectSample. openAddressSearch uses it, and applyModeState enables
     * the address control while it is set. clearSelectedIfEmpty drops it when the search text is
     * empty.
     */
    private GeoPoint selectedSample=null;
    private PartnerInfo pendingItem=null;
    /**
     * While true, updateGnssStatus stops pushing the current point to the view.
     * cancelManualPlacement sets it and finishManualPlacement clears it.
     */
    private boolean suppressed=false;
    /**
     * Nothing is read from the state here; the fields keep their defaults and the first count()
     * does the initial sync.
     */
    public SamplingPresenter(TrackingSession view)
    {
        this.view=view;
    }

    /**
     * Levels of the GNSS indicator; updateGnssStatus picks one from the Bluetooth connector state
     * and passes it to setGnssLevel.
     */
    public enum StatusColor {GRAY,RED,YELLOW,GREEN};

    /**
     * Copies the state's auto flag into the view's offline mode on every count(); failures are
     * only logged.
     */
    private void refreshAutoFlag()
    {
        try
        {
            AppState state = AppGlobals.getInstance().getState();
            boolean autoFlag=state.getAutoFlag();
            view.setOfflineMode(autoFlag);

        }
        catch (Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    /**
     * Appends the underlying records of PIPE_LISTENER and SURVEY items from src to target.value,
     * creating the list if it is null; items of other types are skipped and existing entries are
     * kept. Returns 0, or EC_ExceptionOccur after logging.
     */
    private int collectPipeSamples(Collection<SampleItem> src, ValueHolder<List<Sample>> target)
    {
        int nResult= Constants.EC_ExceptionOccur;
        try
        {
            if (target.value==null)
                target.value = new LinkedList<Sample>();
            for (SampleItem item : src)
            {
                SampleType type=item.record.m_eSampleType;
                if (type== SampleType.PIPE_LISTENER||type== SampleType.SURVEY)
                    target.value.add(item.record);
            }
            nResult=0;
        }
        catch (Throwable t)
        {
            nResult= Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }


    /**
     * Computes sample color
     * @param db value
     * @param sampleType sample type
     * @param mapItem marker
     * @return color
     */
    @Override
    public int computeSampleColor(double db, SampleType sampleType, MapItem mapItem) {
        // Shades a sample from white toward red by where db falls relative to the median of the
        // pipe and survey samples now in the view. Example with three samples whose middle
        // intensity is 20: nMaxValue is 200. db 150 gives nVal = (int)(175*130/180)+80 = 206, so
        // rgb(255,49,49). db 10 gives nVal = 10*60/20+20 = 50, so rgb(255,205,205).
        int color;
        {
            try {
                ValueHolder<List<Sample>> samples = new ValueHolder<List<Sample>>(new LinkedList<Sample>());
                int nResult = collectPipeSamples(view.getSamples(), samples);
                // When collection fails, the fixed value 3 is returned as the color and logged.
                if (nResult != 0 || samples.value == null) {
                    color = 3;
                    AppGlobals.log("GetFillColorForSample error. " + 3);
                } else {
                    //calc color
                    {
                        int nMaxValue;
                        int nSamplesCount = samples.value.size();
                        // With no qualifying samples the color is 0.
                        if (nSamplesCount > 0) {
                            Collections.sort(samples.value);
                            // The median is taken at index count/2 of the sorted list; for three
                            // samples that is index 1.
                            double nMedianValue = samples.value.get(nSamplesCount / 2).m_nIntensity;
                            int nValue;
                            // More than five samples: the cap is the smaller of median plus three
                            // population standard deviations and the first sorted element's
                            // intensity, truncated to int. Five or fewer samples use a fixed cap
                            // of 200.
                            if (nSamplesCount > 5) {
                                //get max value in range mu +- 3 sigma
                                double sum = 0;
                                for (Sample val : samples.value)
                                    sum += val.m_nIntensity;
                                //get mathematic waiting
                                double mu = sum / nSamplesCount;
                                double sigma = 0;
                                for (Sample val : samples.value)
                                    sigma += Math.pow((val.m_nIntensity - mu), 2);
                                //get SD
                                sigma = Math.sqrt(sigma / nSamplesCount);
                                //get max
                                nMaxValue = (int) Math.min(nMedianValue + 3.0 * sigma, samples.value.get(0).m_nIntensity);
                                // db is clamped at the cap, so a reading above it shades like the
                                // cap itself.
                                nValue = (int) (db >= nMaxValue ? nMaxValue : db);
                            } else {
                                nMaxValue = 200;
                                nValue = (int) (db >= nMaxValue ? nMaxValue : db);
                            }

                            //compute value
                            int nVal;
                            // Above the median, nVal grows linearly from 80 toward 255, reaching
                            // 255 (pure red) when nValue equals the cap. At or below the median,
                            // nVal = 20 + 60*nValue/median, which is 20 at zero and 80 at the
                            // median, so the two ranges meet.
                            if (nValue > nMedianValue)
                                nVal = (int) (175.0 * (nValue - nMedianValue) / (nMaxValue - nMedianValue)) + 80;
                            else
                                nVal = (int) (nValue * 60 / nMedianValue + 20.0);
                            // Green and blue both drop by nVal while red stays 255, so a larger
                            // nVal gives a deeper red.
                            color = Color.rgb(255, 255 - nVal, 255 - nVal);
                        } else
                            color = 0;
                    }
                }

            }
            catch (Throwable t)
            {
                // Any exception in the calculation yields the fixed value 39, and the error is
                // logged.
                color = 39;
                AppGlobals.logError(t);
            }
        }
        return color;
    }

    /**
     * Shows noise mode
     * @param noiseMode noise mode
     * @return errorcode
     */
    @Override
    public int applyNoiseMode(NoiseMode noiseMode)
    {
        // Forwards the mode to the view; count() also re-pushes the state's noise mode on every
        // cycle.
        view.setFilterMode(noiseMode);
        return 0;
    }

    /**
     * Places manual point into new location
     * @param point manual location
     * @return errorCode
     */
    @Override
    public int placeManualSample(GeoPoint point)
    {
        // Acts only while waiting for a manual position; in any other mode it returns 0 after
        // hiding correlation results.
        int nResult=0;
        try {
            AppState state = AppGlobals.getInstance().getState();
            MainActivity activity = AppGlobals.getInstance().getActivity();
            // Correlation results are hidden whenever an activity exists, whatever the current
            // mode.
            if (activity!=null)
                activity.hideCorrelationResults();
            switch (mode) {
                case MANUAL_WAIT_TO_POSITION:
                    // The mode becomes MANUAL even if setManualPoint returns a nonzero code; that
                    // code is still returned to the caller.
                    nResult = state.setManualPoint(point);
                    mode = TrackingMode.MANUAL;
                    view.setLocatePinned();
                    view.refresh();
                    // Brings back the search and fix-layer controls that toggleManualMode hid when
                    // waiting for a position began.
                    view.setSearchAddressVisible(true);
                    view.setFixLayerVisible(true);
                    break;
            }
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur; //set flow control
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Adds sample to the screen
     * @param sample sample
     * @return errorcode
     */
    @Override
    public int addSample(Sample sample)
    {
        int nResult=0;
        try
        {
            SampleItem item=SampleItem.of(sample,this);
            // The item is put on the map through setSampleVisible and then selected through
            // addSample.
            view.setSampleVisible(item,mode!=TrackingMode.MANUAL_WAIT_TO_POSITION);
            // The redraw happens between making the item visible and registering it through
            // view.addSample.
            view.redrawSamples();
            view.addSample(item);
            // Correlation records also move the map to the sample's own location.
            if (sample instanceof CorrelationRecord)
                view.centerMap(sample.m_cLocation);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur; //set flow control
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Shows zone on the map
     * @param zone zone with pipes
     * @return errorcode
     */
    @Override
    public int showPipes(Zone zone)
    {
        int nResult=0;
        try
        {
            // Clears any previous zone through view.clearZone; a nonzero result stops here and no
            // new zone is drawn.
            nResult=getRecordingStatus();
            if (nResult!=0)
                return nResult;
            // A zone counts as empty when it is null or when its leak, pipeline and SOP lists are
            // each null or empty. In that case the fix layer is turned off, pipesShown is reset
            // and a "no pipes" message is shown.
            if (zone==null||(((zone.m_caLeak==null||zone.m_caLeak.isEmpty())&&(zone.m_caPipeLine==null||zone.m_caPipeLine.isEmpty())&&(zone.m_caSOP==null||zone.m_caSOP.isEmpty())))) //don't need to add pipes
            {
                view.setFixLayerOff();
                pipesShown =false;
                view.setLayerState(R.string.no_pipes_to_display,true,false);
                return nResult;
            }
            // The fix layer is switched on and pipesShown is set whatever drawZone returns; its
            // code is passed back to the caller.
            nResult=view.drawZone(zone,mode!=TrackingMode.MANUAL_WAIT_TO_POSITION);
            view.setFixLayerOn();
            pipesShown = true;
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur; //set flow control
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Writes the test mode into the app state only. The view catches up on the next count(), once
     * loginState differs from the new mode.
     */
    @Override
    public int changeState(TestMode state) {
        int nResult=0;
        try {
            AppState appState = AppGlobals.getInstance().getState();
            appState.setTestMode(state);
        }
        catch(Throwable t)
        {
            nResult= Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Makes sample item visibles
     * @param item sample item
     */
    @Override
    public int handleSampleSelect(SampleItem item)
    {
        int result=0;
        AppState state=AppGlobals.getInstance().getState();
        try {
            MainActivity c = AppGlobals.getInstance().getActivity();
            // Nothing is registered while the activity is missing or locked, and 0 is returned.
            // showSampleDialog must return 0 before the state registers the item.
            if (c!=null&&!c.isCorrelationDetailsOpen())
            {
                result = c.showSampleDialog(item);
                if (result == 0) {
                    result = state.setSelectedSample(item);
                }
            }
        }
        catch(Throwable t)
        {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Shows network state
     * @param state network state
     * @return errorcode
     */
    @Override
    public int applyNetworkState(NetworkState state)
    {
        view.setConnectionStatus(state);
        return 0;
    }

    /**
     * Rebuilds the sample layer from the map's values: the view is cleared, each sample is made
     * visible, then one redraw follows.
     */
    @Override
    public int showMapForTasks(HashMap<Integer, Sample> samples, Set<Integer> locations)
    {
        int nResult=0;
        try
        {
            view.clearSamples();
            // Iterates over a copy of the map's values rather than the live values view.
            for (Sample sample : new ArrayList<Sample>(samples.values()))
            {
                SampleItem item=SampleItem.of(sample,this);
                view.setSampleVisible(item,mode!=TrackingMode.MANUAL_WAIT_TO_POSITION);
            }
            view.redrawSamples();
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur; //set flow control
            AppGlobals.logError(t);
        }
        return nResult;
    }


    /**
     * Shows location tasks
     * @param tasks tasks to show
     * @return errorcode
     */
    @Override
    public int showTasks(List<Task> tasks)
    {
        int nResult=0;
        try {
            view.showSelectionDialog(tasks);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur; //set flow control
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Applies visible to button
     * @param visible flag
     * @return errorcode
     */
    @Override
    public int applyVisibility(boolean visible) {
        // Returns the view's own code for the equalizer icon change.
        int nResult=0;
        try {
            nResult=view.setEqualizerIcon(visible);
        }
        catch(Throwable t)
        {
            nResult= Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Passes selected index to the activity
     * @param index index
     */
    @Override
    public void setSelectedIndex(int index)
    {
        // Has an effect only when an activity exists; otherwise the call does nothing.
        try
        {
            MainActivity activity = AppGlobals.getInstance().getActivity();
            if (activity!=null)
                activity.initListenerFragments(index);
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    /**
     * Sets display map mode
     * @param type display map mode
     */
    @Override
    public void applyMapType(MapType type) {
        try {
            view.setMapType(type);
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }


    /**
     * Changes sample selection
     * @param markerName tag name
     * @param location selected Point
     */
    @Override
    public void selectSample(String markerName, GeoPoint location)
    {
        // The location is stored before centering, so it stays selected even if centering throws.
        try {
            selectedSample=location;
            view.centerMap(location);
        }
        catch(Throwable t)
        {

            AppGlobals.logError(t);

        }

    }

    /**
     * Changes visability of panels
     * @param isVisible sets visability
     * @param submited flag indicates the control of the button "confirm" pipes
     */
    @Override
    public void setPanelVisible(boolean isVisible, boolean submited)
    {
        // The sensor status ends up true only when the panel is visible and submited is true;
        // hiding the panel always passes false.
        try {
            if (isVisible)
                view.setSensorInStatus(submited);
            else
                view.setSensorInStatus(false);
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    /**
     * Handles list subelection
     * @param clickedItem marker
     * @return true if fixed item has been used as manual position
     */
    @Override
    public <T> boolean handleItemClick(MapItem<T> clickedItem)
    {
        // While waiting for a manual position, a tap on an SOP or FIXED_LEAK item uses that item's
        // position as the manual point. True is returned even if placeManualSample reported an
        // error. Any other layer or mode returns false, leaving the click to the caller.
        boolean result=false;
        try {
            if (mode == TrackingMode.MANUAL_WAIT_TO_POSITION
                    && (clickedItem.getLayer() == MapItemType.SOP || clickedItem.getLayer() == MapItemType.FIXED_LEAK)) {
                placeManualSample(clickedItem.getPosition());
                result = true;
            }
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * IR camera button: the map pauses the survey recording while the camera is in use
     * @return errorcode
     */
    @Override
    public int openIrCamera()
    {
        int nResult=0;
        try
        {
            // With no activity nothing is paused and 0 is returned.
            MainActivity controller = AppGlobals.getInstance().getActivity();
            if (controller!=null)
                controller.pause();
        }
        catch (Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }




    /**
     * Closes manual placement
     * @return errcode
     */
    @Override
    public int finishManualPlacement(GeoPoint geoPoint)
    {
        // Stores the point and lifts suppression so updateGnssStatus resumes pushing the current
        // location; the tracking mode is left unchanged and setManualPoint's code is ignored.
        int nResult=0;
        try
        {
            AppState state=AppGlobals.getInstance().getState();
            state.setManualPoint(geoPoint);
            suppressed=false;
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Updates UI to current test mode
     * @param testMode test mode
     * @return errorcode
     */
    @Override
    public int applyTestMode(TestMode testMode)
    {
        int nResult=0;
        try
        {
            // Each listed mode selects its view mode, sets the inner container and resets the
            // record button. Only SURVEY_TESTER keeps the state's current recording flag.
            AppState state=AppGlobals.getInstance().getState();
            switch (testMode) {
                case PIPE_LISTENER:
                    nResult=view.selectPipeMode();
                    view.applyInnerContainer(false);
                    setRecordingFlag(false);
                    break;
                case SURVEY_TESTER:
                    // The recording flag is read before the view switches modes, so the button
                    // shows the state as it was at the switch.
                    boolean isRecording= state.isRecording();
                    nResult=view.selectSurveyMode();
                    view.applyInnerContainer(true);
                    setRecordingFlag(isRecording);
                    break;
                case CORRELATION:
                    nResult=view.selectCorrelationMode();
                    view.applyInnerContainer(true);
                    setRecordingFlag(false);
                    break;
                // NOT_LOGGED_IN leaves the view untouched and returns 0.
                case NOT_LOGGED_IN:
                    break;

                // Any other TestMode clears the mode selection, hides the inner container and
                // resets the record button.
                default:
                    nResult=view.clearModeSelection();
                    view.applyInnerContainer(false);
                    setRecordingFlag(false);
                    break;
            }
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;

    }

    /**
     * Removes sample item from UI
     * @param item sample item
     * @return error code
     */
    @Override
    public int removeItem(SampleItem item) {
        int nResult=0;
        try
        {
            nResult=view.removeSample(item);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Shows the partners on the screen
     * @param items partners
     * @return errorcode
     */
    @Override
    public int updatePartners(List<PartnerInfo> items) {
        int nResult=0;
        try
        {
            nResult=view.showPartnerList(items);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Adds map item
     * @param item item
     * @param <T> marker type
     */
    @Override
    public <T> void handleItemSelect(MapItem<T> item) {
        try {
            // The activity is not null-checked; a missing activity ends as a caught exception that
            // is only logged.
            AppGlobals.getInstance().getActivity().showItemDialog(item);
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    /**
     * Refreshes record button
     * @param isRecording flag indicates the recording state
     */
    @Override
    public void setRecordingFlag(boolean isRecording)
    {
        // Not wrapped in a try, so view failures reach the caller; applyTestMode calls it inside
        // its own try.
        view.setSampleAbortImage(isRecording);
    }

    /**
     * Sets new mode
     */
    @Override
    public int toggleManualMode()
    {
        int nResult=0;
        try
        {
            AppState state = AppGlobals.getInstance().getState();
            CorrelationState cState = state.getCorrelationState();
            // During the sampling states named by IsSamplingStateWithoutReady, a refusal message
            // is shown and 0 is returned with the mode unchanged.
            if (CorrelationState.IsSamplingStateWithoutReady(cState)) {
                view.setLayerState(R.string.message_prohibit_action_for_state, true, false);
                return nResult;
            }
            TrackingMode nextMode;
            switch (mode) {
                // From either manual mode back to AUTO: the manual point is cleared and cancelled,
                // the locate button is reset, and the search and fix-layer controls are shown
                // again.
                case MANUAL:
                case MANUAL_WAIT_TO_POSITION:
                    nextMode = TrackingMode.AUTO;
                    state.setManualPoint(null);
                    state.cancelManual();
                    view.setLocateMeDefault();
                    view.refresh();
                    view.setSearchAddressVisible(true);
                    view.setFixLayerVisible(true);
                    break;
                // From AUTO into waiting for a tap: the manual point is cleared, the drawer is
                // closed, the tap prompt is shown, and search and fix-layer controls stay hidden
                // until placeManualSample runs.
                case AUTO:
                    nextMode = TrackingMode.MANUAL_WAIT_TO_POSITION;
                    state.setManualPoint(null);
                    view.startLocateAnimation();
                    view.closeDrawer();
                    view.handleMapBack();
                    view.setLayerState(R.string.message_tap_the_map_on_your_location, false, false);
                    view.setSearchAddressVisible(false);
                    view.setFixLayerVisible(false);
                    break;
                default:
                    nextMode = TrackingMode.AUTO;
                    break;

            }
            // The mode changes only after every view call above succeeds; if one throws, the old
            // mode stays.
            mode = nextMode;
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    @Override
    public int addItemAndRefresh(SampleItem item) {
        int nResult=0;
        try
        {
            // The redraw runs only when adding returned 0; otherwise the add's code is returned.
            nResult=view.addSample(item);
            if (nResult==0)
                nResult=view.redrawSamples();
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Sets to busy
     * @param isBusy flag
     * @return errcode;
     */
    @Override
    public int setBusy(boolean isBusy)
    {
        // The map is disabled while busy and enabled again when busy is false.
        view.setMapEnabled(!isBusy);
        return 0;
    }



    /**
     * Clears manual placement
     * @return errcode
     */
    @Override
    public int cancelManualPlacement()
    {
        int nResult=0;
        try
        {
            AppState state=AppGlobals.getInstance().getState();
            // Suppression is set before the point is cleared, so updateGnssStatus stops pushing
            // the location; the tracking mode is left unchanged.
            suppressed=true;
            state.setManualPoint(null);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Repaints point
     * @return errcode
     */
    @Override
    public int onLocateMeClick()
    {
        int nResult=0;
        AppState state=AppGlobals.getInstance().getState();
        try
        {
            // Does nothing when the state has no current point.
            GeoPoint point=state.getCurrentPoint();
            if (point!=null)
                view.centerMap(point);
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Finishes pipe listener
     * @return error code
     */
    @Override
    public int onSampleButton()
    {
        int nResult=0;
        try
        {
            AppState state = AppGlobals.getInstance().getState();
            // This local shadows the tracking-mode field and holds the state's test mode.
            TestMode mode = state.getTestMode();
            // In PIPE_LISTENER mode the button connects the survey sensor, if the activity
            // supplies one; in other modes it finishes the test and returns the state's code.
            if (mode == TestMode.PIPE_LISTENER) {
                SurveySensor survey = AppGlobals.getInstance().getActivity().getSurveySensor();
                if (survey != null)
                    survey.connectSensor();
            } else
                nResult = state.finishTest();
        }
        catch (Throwable t)
        {
            nResult = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Flushes pending data of the view
     * @return errorcode
     */
    @Override
    public int getRecordingStatus()
    {
        // showPipes relies on this call to remove the previous zone before drawing a new one.
        int nResult=0;
        try
        {
            // Returns the view's clearZone result; 39 only when that throws.
            return view.clearZone();
        }
        catch (Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    @Override
    public int openEqualizer() {
        int nResult=0;
        try {
            nResult=AppGlobals.getInstance().getState().toggleEqualizer();
        }
        catch(Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    @Override
    public int openFilter() {
        int nResult=0;
        try {
            // Toggles the noise mode in the state; count() pushes the state's noise mode to the
            // view on its next cycle.
            nResult=AppGlobals.getInstance().getState().toggleNoiseMode();
        }
        catch(Throwable t)
        {
            nResult= Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    /**
     * Sends sample
     * @return error code
     */
    @Override
    public int onFixLayerClick()
    {
        int nResult=0;
        try
        {

            AppState state = AppGlobals.getInstance().getState();
            // While pipes are shown, a click clears the zone. The fix layer is switched off only
            // if clearing returned 0, but pipesShown is reset either way, so the next click
            // submits a point.
            if (pipesShown)
            {
                nResult=view.clearZone();
                if (nResult==0)
                    view.setFixLayerOff();
                pipesShown=false;
            }
            else
            {
                // Submits the state's current point and refreshes the overlay only when the submit
                // returns 0.
                nResult=state.submitPoint(state.getCurrentPoint());
                if (nResult==0)
                    view.refreshOverlay();
            }
        }
        catch (Throwable t)
        {
            nResult=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return nResult;
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        try {
            // While waiting for a position, back leaves manual placement through toggleManualMode;
            // in every other mode the close dialog is shown. The result is false unless an
            // exception occurs.
            if (mode == TrackingMode.MANUAL_WAIT_TO_POSITION)
                toggleManualMode();
            else {
                view.showCloseDialog();
            }
        }
        catch(Throwable t)
        {
            result = true; //set flow control
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public MapController getMapController() {
        // Not wrapped in a try; count() checks the returned controller for null before using it.
        return view.getMapController();
    }

    @Override
    public void refreshView() {
        try {
            view.refreshOverlay();
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }
    @Override
    public void refreshAll() {
        // Resets the view's zone, samples, mode selection, task name and controls but no presenter
        // fields. Because loginState is kept, count() will not call setMode again until the
        // state's test mode changes.
        try {
            view.clearZone();
            view.clearSamples();
            view.clearModeSelection();
            view.showNoTaskName();
            view.showMapControls();
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    @Override
    public int count() {
        int result=0;
        try {
            // A hidden view skips the whole sync and returns 0.
            if (!view.isShown())
                return 0;
            AppState state = AppGlobals.getInstance().getState();
            String msg;
            //check auto state
            ValueHolder<Boolean> b = new ValueHolder<Boolean>(false);


            refreshAutoFlag();
            TestMode mode = state.getTestMode();
            Task task = state.getTask();
            String taskName = view.getTaskName();
            msg = state.getMessage();
            boolean isGpsActive = state.isGpsActive();
            boolean suspended = state.isSuspended();
            int  nBadge=state.getBadgeCount();
            NoiseMode noiseMode=state.getNoiseMode();
            // Tells the state on every cycle whether tracking is in AUTO.
            state.setAutoMode(this.mode==TrackingMode.AUTO);

            // Compares against the state's test mode; the view's mode is set only when it changes.
            if (loginState != mode)
            {
                loginState = mode;
                view.setMode(loginState);
            }
            if (loginState == TestMode.CORRELATION)
            {
                CorrelationState correlationState = state.getCorrelationState();
                PartnerInfo partnerInfo =state.getPartner();
                String sampling = "";
                int n = state.getSampleCount();
                // A progress suffix appears only with more than one sample. SUBMIT_SAMPLE shows
                // the submitted index as is; WAITING_FOR_RESULT adds one, so waiting index 0 of 3
                // gives " [1/3]". Other states get no suffix.
                if (n > 1) {
                    switch (correlationState) {
                        case SUBMIT_SAMPLE:
                            int k = state.getSubmittedSampleIndex();
                            sampling = " [" + k + "/" + n + "]";
                            break;
                        case WAITING_FOR_RESULT:
                            k = state.getWaitingSampleIndex()+1;
                            sampling = " [" + k + "/" + n + "]";
                            break;
                    }
                }
                view.showPartner(partnerInfo, correlationState.DisplayName + sampling);
            }
            else
                view.setCorrelationVisible(false);
            // A non-empty state message is shown on every cycle.
            if (msg != null && !msg.isEmpty()) {
                view.setLayerStateByName(msg, true, false);
            }
            // A new task name replaces the old one and clears the samples. With no task the name
            // is set to null and the samples are cleared on every cycle.
            if (task != null) {
                if (!taskName.equals(task.m_tTaskName)) {
                    view.setTaskName(task.m_tTaskName);
                    view.clearSamples();
                }
            } else {
                view.setTaskName(null);
                view.clearSamples();
            }
            // The heartbeat icon is red-dark while GPS is active and gray-dark otherwise, and it
            // changes only on a transition.
            if (isGpsActive != gpsActive) {
                gpsActive = isGpsActive;
                int iconId= (gpsActive ? R.drawable.circle_red_dark: R.drawable.circle_gray_dark);
                view.setHeartbeatRes(iconId);
            }
            if (!dataLoaded)
            {
                dataLoaded=state.readFlag(b);
                if (dataLoaded)
                    view.setEqualizerIcon(b.value);
            }
            if (!taskLoaded) {
                ValueHolder<NetworkState> netState=new ValueHolder<NetworkState>();
                taskLoaded = state.readNetworkState(netState);
                if (taskLoaded) {
                    view.setConnectionStatus(netState.value);
                }
            }
            // The sample button image shows the opposite of the suspended flag.
            view.setSampleButtonImage(!suspended);
            view.updateVelocityDisplay();
            //add queued samples to the map
            ValueHolder<Queue<Sample>> pending = new ValueHolder<Queue<Sample>>();
            // Drains the state's queued samples onto the map. Every entry is removed through the
            // iterator, including ones for which SampleItem.of returns null, and one redraw
            // follows the batch.
            if (state.pollPendingSamples(pending)&&pending.value!=null) {
                for (Iterator<Sample> itr = pending.value.iterator(); itr.hasNext(); ) {
                    SampleItem item = SampleItem.of(itr.next(), this);
                    if (item != null)
                        view.setSampleVisible(item,this.mode!=TrackingMode.MANUAL_WAIT_TO_POSITION);
                    itr.remove();
                }
                view.redrawSamples(); //repaint
            }
            // When a task exists, the state has pending samples and the map has no SAMPLE items,
            // queued samples not yet on the map and not DELETED are shown again. A redraw follows
            // only if at least one was added.
            boolean isLimited =state.hasPending();
            Task currentTask=state.getTask();
            if (currentTask!=null&&isLimited) {
                MapController controller = getMapController();
                if (controller!=null&&controller.getItemsIn(MapItemType.SAMPLE).isEmpty()) {
                    List<Sample> pendingSamples = new ArrayList<Sample>(state.getQueuedSamples());
                    int nRedrawnCount = 0;
                    for (Sample sample : pendingSamples) {
                        SampleItem item = SampleItem.of(sample, this);

                        if (item == null || controller.containsItem(item))
                            continue;
                        boolean isDeleted = (item.record.m_eStatus == SampleStatus.DELETED);
                        if (isDeleted)
                            continue;
                        view.setSampleVisible(item,this.mode!=TrackingMode.MANUAL_WAIT_TO_POSITION);
                        nRedrawnCount++;
                    }
                    if (nRedrawnCount > 0)
                        view.redrawSamples(); //repaint
                }
            }
            // The badge, filter mode, distance icon, mode-dependent controls and GNSS indicator
            // are refreshed on every visible cycle, in this order.
            view.setTaskSamplesCount(nBadge);
            view.setFilterMode(noiseMode);
            refreshStatusFlag();
            applyModeState(mode);
            updateGnssStatus();
            // The IR camera button shows while the development setting asks for it.
            view.setIrCameraVisible(state.isIrCameraShown());

        }
        catch (Throwable t)
        {
            result= Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Gets activity mode
     * @return map mode type
     */
    @Override
    public MapType getDisplayMode()
    {
        // Falls back to NORMAL when the view throws.
        MapType type= MapType.NORMAL;
        try
        {
            type=view.getDisplayMode();
        }
        catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return type;
    }

    /**
     * Gets actul flag for manual messures
     * @return flag
     */
    @Override
    public boolean isManualMode()
    {
        boolean result=false;
        try
        {
            // True only in MANUAL; waiting for a position does not count.
            if (mode==TrackingMode.MANUAL)
                result=true;
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Selects map controller
     * @return errcode
     */
    @Override
    public int toggleDistance()
    {
        // Always returns 0; failures are only logged. count() later mirrors the measure state into
        // its icon through refreshStatusFlag.
        try
        {
            MapController controller=getMapController();
            AppGlobals.getInstance().getActivity().toggleDistanceMeasure(controller);

        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
        return 0;
    }

    /**
     * Clears display
     * @return errcode
     */
    @Override
    public int openLayersManager()
    {
        // Opens the layers dialog; always returns 0, and failures are only logged.
        try
        {
            AppGlobals.getInstance().getActivity().showLayersDialog();
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
        return 0;
    }

    /**
     * Selects sample
     * @return error code
     */
    @Override
    public int openAddressSearch()
    {
        try
        {
            // Opens the remembered location in maps; nothing happens when there is no selection,
            // and 0 is always returned.
            if (selectedSample!=null) {
                MainActivity activity=AppGlobals.getInstance().getActivity();
                activity.openInMaps(selectedSample);
            }
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
        return 0;
    }







    @Override
    public int editTaskName()
    {
        int result=0;
        try
        {
            // Returns the state's own code for the task-list request.
            result=AppGlobals.getInstance().getState().requestTaskList();
        }
        catch(Throwable t)
        {
            result=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }




    @Override
    public int selectPartner()
    {
        int result=0;
        try
        {
            // Returns the state's own code for loading users.
            result=AppGlobals.getInstance().getState().loadUsers();
        }
        catch(Throwable t)
        {
            result=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public int openChat() {
        int result=0;
        try
        {
            // A missing activity ends as a caught exception and an error code.
            AppGlobals.getInstance().getActivity().showChat();
        }
        catch(Throwable t)
        {
            result=Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public int confirmClose() {
        // Not wrapped in a try, so a missing activity or a failing exit reaches the caller.
        MainActivity activity=AppGlobals.getInstance().getActivity();
        activity.exit();
        return 0;
    }

    private void updateGnssStatus()
    {
        try
        {
            AppState state=AppGlobals.getInstance().getState();
            LocationProvider provider=state.getLocationProvider();
            GeoPoint point=state.getCurrentPoint();
            // The current point goes to the view unless placement suppression is on.
            if (!suppressed)
            {
                view.updateLocation(point);
            }
            // The GNSS indicator appears only for the GNSS_R1 provider and is hidden for every
            // other provider.
            if (provider!=LocationProvider.GNSS_R1)
            {
                view.setGnssVisible(false);
            }
            else
            {
                StatusColor color= StatusColor.RED;
                BluetoothGnssConnector.State gnssState=state.getGnssState();
                view.setGnssVisible(true);
                // Maps connector states to colors: disabled, initial or unpaired gives gray,
                // connected gives red, empty data gives yellow, a location fix gives green.
                // Unlisted states stay red.
                switch (gnssState)
                {
                    case DISABLE:
                    case INITIAL:
                    case NO_PARE_DEVICE:
                        color=StatusColor.GRAY;
                        break;
                    case CONNECTED:
                        color=StatusColor.RED;
                        break;
                    case CONNECTED_WITH_EMPTY_DATA:
                        color=StatusColor.YELLOW;
                        break;
                    case CONNECTED_WITH_LOCATION:
                        color=StatusColor.GREEN;
                        break;
                    default:
                        color=StatusColor.RED;
                        break;
                }
                view.setGnssLevel(color);
            }

        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    private void clearSelectedIfEmpty()
    {
        try
        {
            String value= view.getSearchText();
            // A null or empty search text drops the selection. This runs after setAddressEnabled,
            // so the address control follows on the next count().
            if (value==null||value.isEmpty())
                selectedSample=null;
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }

    private void applyModeState(TestMode test_mode)
    {
        try
        {
            AppState appState=AppGlobals.getInstance().getState();
            boolean hasSettings=appState.hasSettings();
            // The address control is enabled only while a location is selected.
            view.setAddressEnabled(selectedSample != null);
            // Correlation is enabled only outside CORRELATION mode and when the state has
            // settings.
            view.setCorrelationEnabled(test_mode!=TestMode.CORRELATION&&hasSettings);
            clearSelectedIfEmpty();
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }


    private void refreshStatusFlag()
    {
        try
        {
            AppGlobals globals=AppGlobals.getInstance();
            // The activity is not null-checked; a missing activity is logged and the icon keeps
            // its previous state.
            boolean status=globals.getActivity().isDistanceMeasureShown();
            view.setDistanceMeasurementIcon(status);
        }
        catch(Throwable t)
        {
            AppGlobals.logError(t);
        }
    }
}
