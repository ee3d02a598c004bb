/*
 * Declares the operations the measurement screen asks of its controller, and through Countable
 * also a count step. MeasurementPresenter implements it: its int-returning setters give 0 on
 * success and Constants.EC_ExceptionOccur on failure, and its boolean queries fall back to false.
 */
package com.pelvevex.settings;

import com.teltevo.pipe.PipeType;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.enums.SensorType;

import java.util.List;

public interface MeasurementController extends Countable {

    int setLowPassFrequency(int value);

    int setSampleList(List<CustomVelocity> list);

    void setDiameter(double diameter);

    void setPipeType(PipeType type);

    void setSelectedItem(Velocity velocity);

    void setSensorType(SensorType sensorType);

    void setRunning(boolean running);

    int getParameterValue(int index);

    void setRecording(boolean flag);

    /**
     * In MeasurementPresenter, count keeps calling this on each call until it returns true.
     */
    boolean initializeViews();

    void stopMeasurement();

    void setContinuous(boolean flag);

    int selectSample(int index);

    void startMeasurement();

    void setAutoSample(boolean flag);

    void setSampleEnabled(boolean flag);

    boolean isCorrelationMode();

    int setIrCameraEnabled(boolean enabled);

    void refreshConnection();

    void refresh();

    void setAdaptive(boolean flag);

    void resetView();

    void setTaskVisible(boolean flag);

    boolean isSampling();

    boolean isMonitoring();

    void resetSamples();

}
