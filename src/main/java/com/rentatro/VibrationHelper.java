/*
 * Repeats a 5.5 s vibration for as long as a flag is set. initVibrator fetches the system Vibrator
 * from the current activity, and startVibrating and stopVibrating only flip the flag. Each vibrate
 * call starts a new pulse only once the previous one has run out.
 */
package com.rentatro;

import android.app.Activity;
import android.os.Vibrator;

import com.pelvevex.globals.AppGlobals;

public class VibrationHelper {

	private Vibrator vibrator;
	private boolean vibrating = false;
	private boolean vibratorReady = false;
	/**
	 * Time at which the current pulse ends.
	 */
	private long lastVibrateTime;

	public boolean initVibrator() {

		try {
		    Activity oActivity = AppGlobals.getInstance().getActivity();
		    if ( oActivity != null ) {
		        vibrator = (Vibrator)oActivity.getSystemService("vibrator");
		        if (vibrator != null) {
	            	vibratorReady = true;
	            	return true;
		        }
		    }
        	return false;
		} catch(Throwable e) {
			AppGlobals.logError(e);
	    	return false;
    	}
	}

    public void vibrate() {
    	try {

        	if ( vibrating ) {
        		if ( vibrator == null ) {
        			// Retries the lookup, but this call itself does not vibrate.
        			initVibrator();
        			AppGlobals.log("Vibrator is null. have to vibrate but can't");
        		}
	    		else {
	    			long crntTime = System.currentTimeMillis();
	    			
	    			// A call at 1000 ms vibrates and sets 6500, so every call up to 6500 ms does
	    			// nothing.
	    			if ( lastVibrateTime < crntTime ) {
	        			vibrator.vibrate(5500);
		        		lastVibrateTime = crntTime + 5500;
	    			}
        		    
		        }
        	}
    	}
    	catch(Throwable e) {
    		AppGlobals.logError(e);    		
    	}
    }

    public void startVibrating() {
		try {
			this.vibrating = true;
		} catch(Throwable e) {
			AppGlobals.logError(e);    		
		}
    }

    public void stopVibrating() {
    	try { 
    		this.vibrating = false;
    		// Resetting this lets the first vibrate after startVibrating begin at once.
    		lastVibrateTime = 0;
    		if ( vibrator != null ) {
    			vibrator.cancel();
    		}
        }
    	catch(Throwable e) {
    		AppGlobals.logError(e);    		
    	}
    }

    public boolean isReady() {
		return this.vibratorReady;
	}
    
    public boolean isVibrating() {
		return this.vibrating;
	} 
}
