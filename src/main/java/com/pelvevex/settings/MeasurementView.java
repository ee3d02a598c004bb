/*
 * Declares the measurement screen operations that MeasurementPresenter drives, and through
 * DialogCallbacks anything that interface adds. Its getters let the presenter compare what is
 * shown with AppState before setting anything, and read back the pipe type, diameter and list
 * size. MeasurementPresenter ignores the int results of setSampleCount, setSampleDuration and
 * setSampleRate.
 */
package com.pelvevex.settings;

import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums.SensorType;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.globals.DialogCallbacks;
import com.pelvevex.globals.enums.DistanceUnit;

import java.util.List;

public interface MeasurementView extends DialogCallbacks {

    int setSampleCount(int sampleCount);
    int setSampleDuration(int duration);

    void setPipeSelection(PipeType pipeType, double diameter);

    void setSampleInfo(SensorType sampleInfo);

    void setSelectedItem(Velocity selectedItem);

    void setMeasureMode(DistanceUnit distanceUnit);

    void setTaskName(String taskName);

    void setSampleItems(List<CustomVelocity> sampleItems);

    void setAutoMode(boolean flag);

    int setSampleRate(int rate);

    void setPartnerName(String partnerName);

    void setShowHints(boolean flag);

    void setCorrelationEnabled(boolean flag);

    void setAutoCapture(boolean flag);

    void setSampleLocked(boolean flag);

    void setFilterEnabled(boolean flag);

    /**
     * initializeViews fills the screen only when this returns 0.
     */
    int getWindowCount();

    void setAdaptiveEnabled(boolean flag);

    /**
     * Read by setDiameter to pair the new diameter with the type currently shown.
     */
    PipeType getPipeType();

    void setTaskVisible(boolean flag);

    /**
     * Read by setPipeType to pair the new type with the diameter currently shown.
     */
    double getDiameter2();

    void setRecordingEnabled(boolean flag);

    Velocity getSelectedSample();

    void setCameraEnabled(boolean flag);

    String getTaskName();

    void setSaveEnabled(boolean flag);

    String getPartnerName();

    void setGraphEnabled(boolean flag);

    int getSelectedIndex();

    void setSampleListEnabled(boolean flag);

    boolean isCorrelationActive();

    void setBrowseEnabled(boolean flag);

    boolean isPowerOn();

    void setPowerEnabled(boolean flag);

    boolean isSmoothing();

    void setSmoothing(boolean flag);

    boolean isAutoSave();

    void setAutoSaveEnabled(boolean flag);

    void clearView();

    void setCorrelationActive(boolean flag);

    boolean isRecordingVisible();

    void setRecordingVisible(boolean flag);

    boolean isTaskEnabled();

    void setTaskButtonEnabled(boolean flag);

    boolean isFilterVisible();

    void setFilterVisible(boolean flag);

    /**
     * When this is 0 or less after any filtered items were pushed, the presenter loads the full
     * velocity list.
     */
    int getListSize();

    void setSampleVisible(boolean flag);
}
