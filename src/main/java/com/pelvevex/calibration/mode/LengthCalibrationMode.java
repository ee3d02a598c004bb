/*
 * Maps the two length-calibration radio buttons to enum constants, so the id of a checked button
 * can be turned back into a mode by fromResourceId.
 */
package com.pelvevex.calibration.mode;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public enum LengthCalibrationMode {
	
	MANUAL(R.id.radioButtonCalibrateManualLength),
	
	ATTACHED_TO_PIPE(R.id.radioButtonCalibrateAttachToPipe);
	
	
	int radioButtonId;
	
	LengthCalibrationMode(int radioButtonId){
		this.radioButtonId = radioButtonId;
	}
	
	
	// Mode bound to the given radio button id; MANUAL when none matches
	public static LengthCalibrationMode fromResourceId(int id){
		LengthCalibrationMode mode = LengthCalibrationMode.MANUAL;
		try {
			for(LengthCalibrationMode m : LengthCalibrationMode.values()){
				// Every constant is compared with no early exit, so a later match replaces an
				// earlier one.
				mode = (m.radioButtonId == id) ? m : mode;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return mode;
	}

}
