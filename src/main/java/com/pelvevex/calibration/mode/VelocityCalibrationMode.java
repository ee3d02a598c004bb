/*
 * Maps the three velocity-calibration radio buttons to enum constants, so the id of a checked
 * button can be turned back into a mode by fromResourceId.
 */
package com.pelvevex.calibration.mode;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public enum VelocityCalibrationMode {

	MANUAL(R.id.radioButtonCalibrateManualVelocity),
	
	PIPE_DIAMETER(R.id.radioButtonCalibratePipeDiamVelocity),
	
	AUTOMATIC(R.id.radioButtonCalibrateAutoVelocity);
	
	
	/**
	 * Layout id of the radio button tied to this mode, compared against the id passed to
	 * fromResourceId.
	 */
	int radioButtonId;
	
	VelocityCalibrationMode(int radioButtonId){
		this.radioButtonId = radioButtonId;
	}
	
	// Mode bound to the given radio button id; MANUAL when none matches
	public static VelocityCalibrationMode fromResourceId(int id){
		VelocityCalibrationMode mode = VelocityCalibrationMode.MANUAL;
		try{
			for(VelocityCalibrationMode m : VelocityCalibrationMode.values()){
				// There is no early exit: each constant is checked, and a later match replaces an
				// earlier one.
				mode = (m.radioButtonId == id) ? m : mode;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return mode;
	}
	
}
