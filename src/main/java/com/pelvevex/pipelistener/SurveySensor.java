/*
 * Drives the pipe listener view from listener samples and the shared AppState taken from
 * AppGlobals. pushSample keeps a sliding window of the latest nine low levels for the bottom chart
 * and the last sample for saving, and startSurvey hands that sample to the survey tester. Filter
 * coefficients come from the velocity preset in the state. count() syncs the view with the state:
 * save button, equalizer preset after a velocity change, earphone checkbox, sensor plug-in and
 * high-volume warning. It compares against the fields lastValue, plugged and highVolume, so the
 * view is only changed on transitions.
 */
package com.pelvevex.pipelistener;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.velocity.Velocity;
import com.teltevo.velocity.VelocityPreset;
import com.quanerel.ListenerSampler.SampleResult;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.TestMode;

import java.util.Arrays;

public class SurveySensor implements Countable {

    PipeListenerView sensorController;

    /**
     * Nine entries, oldest at index 0 and newest at index 8.
     */
    private double[] sampleWindow;
    /**
     * Velocity value the equalizer preset was last applied for; count() reloads the preset
     * whenever the state's velocity differs from it.
     */
    private double lastValue;
    private SampleResult lastSample;
    private boolean running;
    private boolean highVolume;
    private boolean plugged;

    /**
     * Null until a preset is found for the current velocity; count() retries loadPreset while it
     * stays null.
     */
    private double[] presetFilters = null;

    SurveySensor(PipeListenerView sensorController) {
        this.presetFilters = null;
        this.sampleWindow = null;
        // Starting value for the velocity comparison, so the first count() with any other velocity
        // applies the preset to the equalizer.
        this.lastValue = 1000.;
        this.sensorController = sensorController;
        sampleWindow = new double[9];
        loadPreset();
    }

    /**
     * Reload preset filters
     */
    private void loadPreset() {
        AppState state = AppGlobals.getInstance().getState();
        if (state != null) {
            Velocity velocity = state.getVelocity();
            if (velocity != null) {
                ValueHolder<VelocityPreset> presetFilters = new ValueHolder<>();
                VelocityPreset.getVelocityPreset(velocity.getValue(), presetFilters);
                if (presetFilters.value != null) {
                    // Cloned so edits to this copy through setFilters or the equalizer do not
                    // change the library preset's own array. A missing state, velocity or preset
                    // leaves the previous filters in place.
                    this.presetFilters = presetFilters.value.m_naFilters.clone();
                }
            }
        }
    }

    /**
     * Getter for the preset filters
     */
    public int getPresetFilters(ValueHolder<double[]> values) {
        // Hands out the field itself, not a copy, and it may be null; the return code is always 0.
        values.value = this.presetFilters;
        return 0;
    }

    /**
     * Add a sample to the display + show start survey button
     */
    public int pushSample(SampleResult result) {
        int iRetVal = 0;
        try {
            lastSample = result;
            // Shifts the window left by one, dropping the oldest level: [a0..a8] becomes [a1..a8,
            // result.lowLevel].
            System.arraycopy(sampleWindow, 1, sampleWindow, 0, sampleWindow.length - 1);
            sampleWindow[sampleWindow.length - 1] = result.lowLevel;
            sensorController.setBottomValues(sampleWindow);
            // A stored sample makes saving possible; clear() turns this back off.
            sensorController.setSaveEnabled(true);
        } catch (Throwable t) {
            iRetVal = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return iRetVal;
    }

    /**
     * Set sensor recording state: the earphone flag that count() shows on the checkbox
     */
    public int setRecording(boolean start) {
        // Throws when there is no state, since nothing here checks for null.
        AppGlobals.getInstance().getState().setEarphoneEnabled(start);
        return 0;
    }

    /**
     * Set new char filters
     */
    public int setFilters(double[] sFilterCoeff) {
        AppState state = AppGlobals.getInstance().getState();
        // Stores the caller's array without cloning it, so later changes by the caller show up
        // here and in the state.
        presetFilters = sFilterCoeff;
        if (state != null) state.setFilters(sFilterCoeff);
        return 0;
    }

    /**
     * Process sampling
     */
    public int processSamples(double[] wave,
                              double[] average,
                              double forXml,
                              boolean forDisplay) {
        int iRetVal = 0;
        try {
            // The view's return code is passed back unchanged.
            iRetVal = sensorController.updateDisplay(wave, average, forXml, forDisplay);
        } catch (Throwable t) {
            iRetVal = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return iRetVal;
    }

    /**
     * Turn on/off earphone
     */
    public int setEnabled(boolean bEnable) {
        int iRetVal = 0;
        try {
            AppState state = AppGlobals.getInstance().getState();
            if (bEnable != state.isEarphoneEnabled()) {
                state.setEarphoneEnabled(bEnable);
                // Reads the flag back after setting it so the checkbox shows what the state kept.
                // When there is no state, the exception is logged and EC_ExceptionOccur is
                // returned.
                bEnable = state.isEarphoneEnabled();
                sensorController.setEarphoneChecked(bEnable);
            }
        } catch (Throwable t) {
            iRetVal = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return iRetVal;
    }

    /**
     * Set the app state to survey tester
     */
    public boolean activateSurveyTester() {
        boolean bRetVal = false;
        try {
            AppState state = AppGlobals.getInstance().getState();
            MainController activity = AppGlobals.getInstance().getActivity();
            // State and activity are each checked for null so one can be updated when the other is
            // missing.
            if (state != null) state.setTestMode(TestMode.SURVEY_TESTER);
            if (activity != null) activity.hideListener(false);
        } catch (Throwable t) { AppGlobals.logError(t);}
        return bRetVal;
    }

    /**
     * Reset the sensor
     */
    public int zeroCalibration() {
        int iRetVal = 0;
        try {
            clear();
            // After clearing the window, pushes all-zero arrays of six values to the display, with
            // 0 as the value for the XML output.
            sensorController.updateDisplay(new double[6], new double[6], 0., true);
        } catch (Throwable t) {
            iRetVal = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return iRetVal;
    }

    /**
     * Notify the view when the active state changes
     */
    public void setActive(boolean active) {
        try {
            // The view is only notified on a change, and running is set after the callback, so if
            // onActivate or onDeactivate throws, the flag stays unchanged and the next call tries
            // again.
            if (active != running) {
                if (active) sensorController.onActivate();
                else sensorController.onDeactivate();
                running = active;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * Ask the app to try to connect to any audio device
     */
    public void connectSensor() {
        AppState state = AppGlobals.getInstance().getState();
        ValueHolder<Boolean> on = new ValueHolder<>(false);
        boolean bNoError = state.isSensorOk();
        // Both the returned flag and the value written into on must be true; on starts false, so
        // it counts as disabled if the state leaves it unset.
        boolean bEnabled = state.getSensorEnabled(on) && on.value;
        // Shows the connect-sensor message layer instead of connecting when the sensor is disabled
        // or not OK.
        if (!bEnabled || !bNoError) sensorController.setLayerState(R.string.connect_sensor_message, true, false);
        else state.connectAudioDevice();
    }

    /**
     * Set or unset the auto calibration
     */
    public void setAutoCalibration(boolean isAutoCal) {
        try {
            sensorController.setEqualizerVisible(isAutoCal);
            if (!isAutoCal) {
                AppState state = AppGlobals.getInstance().getState();
                if (state != null) {
                    ValueHolder<VelocityPreset> presetFilters = new ValueHolder<>();
                    // Same lookup as loadPreset, but the new coefficients are also pushed to the
                    // equalizer. A missing velocity throws and is only logged.
                    VelocityPreset.getVelocityPreset(state.getVelocity().getValue(), presetFilters);
                    if (presetFilters.value != null) {
                        this.presetFilters = presetFilters.value.m_naFilters.clone();
                        sensorController.applyEqualizerValues(this.presetFilters);
                    }
                }
            }
        } catch (Throwable t) { AppGlobals.logError(t); }
    }

    /**
     * Clean the sensor
     */
    public void clear() {
        Arrays.fill(sampleWindow, 0.0);
        sensorController.setBottomValues(sampleWindow);
        // With no last sample, count() keeps the save button disabled.
        lastSample = null;
        sensorController.setSaveEnabled(false);
    }

    /**
     * Try to start the survey in start parameters
     */
    public void startSurvey() {
        try {
            AppState state = AppGlobals.getInstance().getState();
            MainController activity = AppGlobals.getInstance().getActivity();
            // Send current survey parameters to the survey tester
            state.setSurveySample(lastSample);
            // The sample and start flag are stored before the mode switch, so they are in place
            // when the mode changes.
            state.setStartSurvey(true);
            activity.hideListener(false);
            state.setTestMode(TestMode.SURVEY_TESTER); // switch display mode
        } catch (Throwable t) { AppGlobals.logError(t); }
    }

    /**
     * Update save button + update filters on value change
     */
    @Override
    public int count() {
        int iRetVal = 0;
        AppState state = AppGlobals.getInstance().getState();
        try {
            // If no more samples, hide the save button
            if (sensorController.isShown()) {
                if (lastSample == null) {
                    // Only touches the button when it disagrees with whether a sample exists, and
                    // only while the view is shown.
                    if (sensorController.isSaveEnabled()) iRetVal = sensorController.setSaveEnabled(false);
                } else if (!sensorController.isSaveEnabled()) iRetVal = sensorController.setSaveEnabled(true);
            }

            if (state != null ) {
                // Update displayed preset if value is changed
                double value = state.getVelocity().getValue();
                boolean isEnabled = state.isEarphoneEnabled();
                if (value != lastValue) {
                    loadPreset();
                    iRetVal = sensorController.applyEqualizerValues(presetFilters);
                    // lastValue moves only when the equalizer accepted the values (return 0), so a
                    // failed apply is retried on the next count().
                    if (iRetVal == 0) lastValue = value;
                }
                sensorController.setEarphoneChecked(isEnabled);
                // A sensor plugged in ends the notice asking to connect it (or headphones).
                if (state.getSensorState() != plugged) {
                    plugged = state.getSensorState();
                    // Only a change to plugged refreshes the view; unplugging just records the new
                    // state.
                    if (plugged) sensorController.refresh();
                }
                // The state is busy while the played volume had to be lowered in the last seconds.
                if (state.isBusy() != highVolume) {
                    highVolume = state.isBusy();
                    // The return code is overwritten by each later step that sets it, so the
                    // method returns the result of the last view update it made.
                    iRetVal = highVolume ? sensorController.showHighVolumeWarning() : sensorController.hideHighVolumeWarning();
                }
            }
            // Covers the case where no preset was found earlier, even when state is null.
            if (presetFilters == null) loadPreset();
        } catch (Throwable t) {
            iRetVal = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return iRetVal;
    }
}
