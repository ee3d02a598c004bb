/*
 * Connects the measurement screen to the shared AppState reached through AppGlobals. Setter
 * methods write user choices into AppState and, where the screen must match, push the same value
 * into the MeasurementView. Each count call first retries initializeViews until that succeeds.
 * After that, each call reads a set of state flags, updates only the view parts whose getters
 * differ, and reruns the sync helpers. Every method catches Throwable and logs it. The int methods
 * other than getParameterValue return 0 on success and Constants.EC_ExceptionOccur on failure, and
 * the boolean ones fall back to false.
 */
package com.pelvevex.settings;

import android.content.Context;

import com.teltevo.config.Constants;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.SensorType;
import com.pelvevex.globals.enums.TestMode;

import java.util.List;

public class MeasurementPresenter implements MeasurementController {

    /**
     * Stays false, so count keeps retrying initializeViews, until a call returns true; that
     * happens only when the state is non-null and the view reports zero windows.
     */
    private boolean initialized = false;
    private MeasurementView view;
    /**
     * The last distance unit pushed to the view, starting as METER; count tells the view only when
     * the state's unit differs from it, so a state that starts in METER causes no initial
     * setMeasureMode call.
     */
    private DistanceUnit measureMode = DistanceUnit.METER;

    public MeasurementPresenter(MeasurementView view) {
        this.view = view;

    }

    /**
     * flag is the operating state and flag2 the auto-mode setting, as count and initializeViews
     * pass them. For example, flag false and flag2 true give auto mode on and all other controls
     * enabled, while flag true turns everything off, auto mode included.
     */
    private void updateViewState(boolean flag, boolean flag2)
    {

        try {
            AppGlobals.getInstance().getState();
            // While a session is running, the session controls are disabled
            boolean isAutoMode = !flag && flag2;
            view.setAutoMode(isAutoMode);
            view.setShowHints(!flag);
            view.setAutoCapture(!flag);
            view.setCorrelationEnabled(!flag);
            view.setSampleLocked(!flag);
            view.setSaveEnabled(!flag);
            view.setGraphEnabled(!flag);
            view.setSmoothing(!flag);
            view.setRecordingEnabled(!flag);
            view.setCameraEnabled(!flag);

        } catch (Throwable _ex)
        {
            AppGlobals.logError(_ex);
        }
    }

    /**
     * The power control follows the sampling state, and the sample rate is pushed only while
     * sampling, so the view keeps its last rate once sampling stops.
     */
    private void syncSamplingState() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            boolean running = state.isSampling();

            view.setPowerEnabled(running);

            if (running) {
                int state1 = state.getSampleRate();
                view.setSampleRate(state1);
            }
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    private void syncSampleList() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            Velocity velocity = state.getSelectedVelocity();

            boolean filtered = state.hasFilteredVelocities();

            // The selection is pushed only when the filter is hidden, a velocity is selected and
            // it differs from the view's current one, which avoids resetting an unchanged
            // selection on every poll.
            if (!view.isFilterVisible() && velocity != null && !velocity.equals(view.getSelectedSample())) {
                view.setSelectedItem(velocity);
            }

            // Filtered velocities replace the list items on every call while any exist. The full
            // list is used only when the view's list is still empty afterwards and the full list
            // has entries.
            if (filtered) {
                List<CustomVelocity> list = state.getFilteredVelocities();

                view.setSampleItems(list);

            }

            if (view.getListSize() <= 0) {
                List<CustomVelocity> list = state.getVelocities();

                if (list != null && !list.isEmpty()) {
                    view.setSampleItems(list);
                }
            }
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    /**
     * A non-empty list enables the list and disables browsing. An empty list with a CustomVelocity
     * selected enables both. An empty list with any other selection, or with none, disables both.
     */
    private void syncSelectionFlags() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            List<CustomVelocity> list = state.getVelocities();

            Velocity sample = state.getSelectedVelocity();

            boolean empty = list == null || list.isEmpty();

            boolean listEnabled = true;
            boolean browseEnabled = false;

            if (empty) {
                if (sample instanceof CustomVelocity) {
                    browseEnabled = true;
                } else {
                    listEnabled = false;
                }
            }

            view.setSampleListEnabled(listEnabled);
            view.setBrowseEnabled(browseEnabled);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public int setLowPassFrequency(int value) {
        try {
            AppGlobals.getInstance().getState().setFrequency(value);
            return 0;
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return Constants.EC_ExceptionOccur;
    }

    @Override
    public int setSampleList(List<CustomVelocity> list) {
        try {
            AppState state = AppGlobals.getInstance().getState();

            // After the items are replaced, the state's selected velocity is applied to the view
            // again, so the view keeps showing the stored selection.
            view.setSampleItems(list);

            Velocity velocity = state.getSelectedVelocity();

            view.setSelectedItem(velocity);

            return 0;
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return Constants.EC_ExceptionOccur;
    }

    @Override
    public void setDiameter(double diameter) {
        try {
            PipeType type = view.getPipeType();

            Velocity velocity = new PipeDiameterVelocity(type, diameter);

            setSelectedItem(velocity);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setPipeType(PipeType type) {
        try {

            double value = view.getDiameter2();

            Velocity velocity = new PipeDiameterVelocity(type, value);

            setSelectedItem(velocity);

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setSelectedItem(Velocity velocity) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.setSelectedVelocity(velocity);

            view.setSelectedItem(velocity);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setSensorType(SensorType type) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.setSensorType(type);

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setRunning(boolean running) {
        try {
            AppState state = AppGlobals.getInstance().getState();

            state.setRunning(running);

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public int getParameterValue(int parameter) {
        try {
            return AppGlobals.getInstance().getState().getParameterValue(parameter);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return Constants.EC_ExceptionOccur;
    }

    @Override
    public void setRecording(boolean flag) {
        try {
            AppState state = AppGlobals.getInstance().getState();

            state.setRecording(flag);

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public boolean initializeViews() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            if (state == null) {
                return false;
            }

            if (view.getWindowCount() == 0) {

                Context context = AppGlobals.getInstance().getActivity();

                SampleEnums.SensorType type = state.getSampleInfo();

                // The defaults are the first entry of PipeType.m_acPipeType and a diameter of 6.0,
                // used unless the selected velocity is a PipeDiameterVelocity that supplies both.
                PipeType pipeType = PipeType.m_acPipeType[0];

                double diameter = 6.0D;

                Velocity velocity = state.getSelectedVelocity();

                if (velocity instanceof PipeDiameterVelocity) {

                    PipeDiameterVelocity pipeDiameterVelocity = (PipeDiameterVelocity)velocity;

                    pipeType = pipeDiameterVelocity.getPipeType();
                    diameter = pipeDiameterVelocity.getDiameter();
                }

                boolean oper = state.isOperating();

                boolean adaptive = state.isAutoSample();

                boolean snapshot = state.isAutoModeEnabled();

                boolean autoSave = state.isSampleVisible();

                String taskName = null;
                String partnerName = null;

                // A missing task or partner is shown with a resource string read through the
                // activity context; here the partner label uses m_tPartnerName.
                if (state.getTask() == null) {
                    taskName = context.getString(R.string.select_task);
                } else {
                    taskName = state.getTask().m_tTaskName;
                }

                if (state.getPartner() == null) {
                    partnerName = context.getString(R.string.no_partner);
                } else {
                    partnerName = state.getPartner().m_tPartnerName;
                }

                view.setSampleInfo(type);
                view.setPipeSelection(pipeType, diameter);
                view.setTaskName(taskName);
                view.setPartnerName(partnerName);
                view.setTaskButtonEnabled(oper);
                view.setFilterVisible(adaptive);
                view.setSampleVisible(autoSave);

                int index = state.getSelectedIndex();

                getParameterValue(index);

                int frequency = state.getFrequency();

                // The state's frequency value goes to setSampleDuration.
                view.setSampleDuration(frequency);
                updateViewState(oper, snapshot);

                return true;
            }

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return false;
    }

    @Override
    public int selectSample(int index) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.selectSample(index);

            return 0;

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return Constants.EC_ExceptionOccur;
    }

    @Override
    public void stopMeasurement() {

        try {

            AppState state = AppGlobals.getInstance().getState();

            state.stopMeasurement();

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setContinuous(boolean flag) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.setContinuous(!flag);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void startMeasurement() {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.startMeasurement();

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setAutoSample(boolean flag) {
        try {
            AppState state = AppGlobals.getInstance().getState();

            // Auto sample is refused with an error layer when the partner's m_bIsSlave is false
            // and the state is not operating; only otherwise is the flag stored. With no partner
            // the flag is stored.
            PartnerInfo partner = state.getPartner();
            // Despite the name, this is true when a partner exists and its m_bIsSlave is false.
            boolean isSlave = partner != null && !partner.m_bIsSlave;
            boolean smoothed = !state.isOperating();
            if(isSlave && smoothed){
                // On refusal the filter is hidden in the view as well, and the flag is not written
                // to the state.
                view.setFilterVisible(false);
                view.setLayerState(R.string.error_msg_for_select_auto_sample_with_two_managers, true, true);
            } else {
                state.setAutoSample(flag);
            }

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setSampleEnabled(boolean flag) {
        try {
            AppState state = AppGlobals.getInstance().getState();

            state.setSampleEnabled(flag);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public boolean isCorrelationMode() {
        try {
            AppState state = AppGlobals.getInstance().getState();
            // A null state gives false, as does any exception.
            if ((state != null) && (state.getTestMode() == TestMode.CORRELATION)) {
                return true;
            }
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return false;
    }

    @Override
    public int setIrCameraEnabled(boolean enabled) {
        try
        {
            // Goes through the activity's IR camera controller rather than the state.
            AppGlobals.getInstance().getActivity().getIrCameraController().setEnabled(enabled);

            return 0;
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }

        return Constants.EC_ExceptionOccur;
    }

    @Override
    public void refreshConnection() {
        try {
            AppGlobals.getInstance().getActivity().showSettings();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void refresh() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            if (state != null) {
                state.refresh();
            }
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setAdaptive(boolean flag) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.setAdaptive(flag);
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void resetView() {
        try {
            this.view.clearView();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void setTaskVisible(boolean flag) {
        try {

            AppState state = AppGlobals.getInstance().getState();

            state.setTaskVisible(flag);

            // When the task becomes visible, parameter 1 is queried, the view's selection is
            // cleared, and the state gets a new PipeDiameterVelocity made with the no-argument
            // constructor; hiding it changes only the state flag.
            if (flag) {
                getParameterValue(1);
                view.setSelectedItem(null);
                state.setSelectedVelocity(new PipeDiameterVelocity());
            }

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public boolean isSampling() {
        try
        {
            AppState state = AppGlobals.getInstance().getState();

            return state.isSampling();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return false;
    }

    @Override
    public boolean isMonitoring() {
        try
        {
            AppState state = AppGlobals.getInstance().getState();

            return state.isMonitoring();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return false;
    }

    @Override
    public void resetSamples() {
        try {
            AppState state = AppGlobals.getInstance().getState();

            state.resetSamples();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public int count() {

        try {

            // The first successful initializeViews call also returns 0, so the diff steps below
            // start on the following call.
            if (!initialized) {
                initialized = initializeViews();
                return 0;
            }

            AppState state = AppGlobals.getInstance().getState();

            if (state == null) {
                return 0;
            }

            DistanceUnit mode = state.getDistanceUnit();

            state.getSampleInfo();

            Task task = state.getTask();

            PartnerInfo type = state.getPartner();

            boolean oper = state.isOperating();

            boolean mon = state.isMonitoring();

            boolean smoothed = state.isCorrelationActive();

            boolean visible = state.isRecordingActive();

            boolean adaptive = state.isAutoSample();

            boolean snapshot = state.isAutoModeEnabled();

            state.isSampleVisible();

            boolean autoSave = state.isAutoSaveEnabled();

            // A unit change also pushes the selected velocity again, so the view can show it in
            // the new unit.
            if (mode != measureMode) {
                measureMode = mode;

                view.setMeasureMode(measureMode);

                Velocity velocity = state.getSelectedVelocity();

                view.setSelectedItem(velocity);
            }

            if (task != null) {

                // Names are compared before setting so an unchanged label is not rewritten each
                // call. The fallbacks here are message_no_task and select_partner, and the partner
                // label uses m_tUserName.
                if (!view.getTaskName().equals(task.m_tTaskName)) {
                    view.setTaskName(task.m_tTaskName);
                }
            } else if (!view.getTaskName().equals(state.getString(R.string.message_no_task))) {
                view.setTaskName(state.getString(R.string.message_no_task));
            }

            if (type != null) {
                if (!view.getPartnerName().equals(type.m_tUserName)) {
                    view.setPartnerName(type.m_tUserName);
                }
            } else if (!view.getPartnerName().equals(state.getString(R.string.select_partner))) {
                view.setPartnerName(state.getString(R.string.select_partner));
            }

            // When the view's selected index differs from the state's, the state's index is passed
            // to setSampleCount.
            if (view.getSelectedIndex() != state.getSelectedIndex()) {
                view.setSampleCount(state.getSelectedIndex());
            }

            // Each of these four checks reads one view getter and calls the paired setter only on
            // a difference. A setter that does not change what its getter returns is therefore
            // called again on every count call.
            if (view.isSmoothing() != oper) {
                view.setTaskButtonEnabled(oper);
            }

            if (view.isAutoSave() != adaptive) {
                view.setFilterVisible(adaptive);
            }

            if (view.isCorrelationActive() != smoothed) {
                view.setCorrelationActive(smoothed);
            }

            if (view.isPowerOn() != visible) {
                view.setRecordingVisible(visible);
            }

            // These run on every call without a difference check. updateViewState sits between the
            // list sync and syncSelectionFlags.
            syncSamplingState();
            syncSampleList();

            updateViewState(oper, snapshot);

            syncSelectionFlags();

            // Applies only while not operating. For example, monitoring true gives filter off,
            // adaptive off and task visible. Monitoring false copies the filter and adaptive
            // enabled states from the view's recording-visible and task-enabled getters.
            if (!oper) {

                boolean powerEnabled = true;

                if (mon) {
                    powerEnabled = false;
                    adaptive = false;
                } else {
                    powerEnabled = view.isRecordingVisible();
                    adaptive = view.isTaskEnabled();
                }

                view.setFilterEnabled(powerEnabled);
                view.setAdaptiveEnabled(adaptive);
                view.setTaskVisible(mon);
            }

            // The auto-save enabled state is pushed on every call, whether or not it changed.
            view.setAutoSaveEnabled(autoSave);

            return 0;
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return Constants.EC_ExceptionOccur;
    }
}
