/*
 * Display side of the leak-correction screen, which also receives dialog callbacks: LeakPresenter
 * passes values already converted to the chosen distance unit, and converts getLength and
 * getDistance results to meters itself.
 */
package com.pelvevex.correlation2;

import com.teltevo.pipe.PipeType;
import com.pelvevex.calibration.mode.LengthCalibrationMode;
import com.pelvevex.calibration.mode.VelocityCalibrationMode;
import com.pelvevex.globals.DialogCallbacks;
import com.pelvevex.globals.enums.DistanceUnit;

public interface LeakView extends DialogCallbacks {

	void setLength(double value);

	void showLeakDistance(double value, boolean isSet);

	void setPipeType(PipeType pipe);

	void setUnit(DistanceUnit unit);

	void setLengthMode(LengthCalibrationMode mode);

	void setVelocityMode(VelocityCalibrationMode mode);

	void setEnabled(boolean isEnabled);

	void setVelocity(double value);

	void setLeakVisible(boolean isVisible);

	void setDiameter(double value);

	void setSaveEnabled(boolean isValid);

	void setDistance(double value);

	void setDistanceVisible(boolean isVisible);

	void setVelocityEnabled(boolean isValid);

	double getLength();

	void setUnsetFlag(boolean value);

	double getDistance();

	PipeType getPipeType();

	double getDiameter();

	void showError();

	void showPipeDialog();

	void showLoading();

	void showHighWarning();

	void showLowWarning();

	void refreshLabel();

	void hideLoading();

	/**
	 * LeakPresenter calls this for velocities above 2000 in meters.
	 */
	void hidePanel();

	/**
	 * LeakPresenter calls this for velocities below 200 in meters.
	 */
	void hideWarning();

	void refreshValues();

	void refreshViews();

	LengthCalibrationMode getMode();

	VelocityCalibrationMode getDiameterMode();

}
