/*
 * Tracks whether a wired headset that has a microphone is plugged in, using ACTION_HEADSET_PLUG
 * broadcasts. register stores the listener and context and registers this receiver. onReceive
 * updates connected and forwards it to the listener. unregister drops the listener and unregisters
 * with the stored context. getConnected only reports a value while registered.
 */
package com.rentatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.pelvevex.globals.AppGlobals;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	// ----------------- members -------------------
	private boolean connected = false;
	private boolean registered = false;
	private PlugListener listener;
	private Context context = null;
	
	// ----------------- constants -------------------
    public static final IntentFilter PLUG_FILTER = new IntentFilter( Intent.ACTION_HEADSET_PLUG );
    
	// ----------------- interface -------------------
	public interface PlugListener {
		int onPlugChanged( boolean connected );
	}

	// ----------------- public methods -------------------
	public int unregister( ) {
		int result = 0;
		try {
            listener = null;
			if ( registered ) {
				context.unregisterReceiver(this);
				registered = false;
			}
		} catch ( Throwable e ) {
			result = Constants.EC_ExceptionOccur;
			AppGlobals.logError( e );
		}
		return result;
	}
    
    /**
     * A null listener yields result 3, yet registration still goes ahead; each later broadcast
     * then throws at the listener call, and that exception is only logged.
     */
    public int register( Context context, PlugListener listener ) {
    	int result = 0;
		try {
			this.listener = listener;
			if ( this.listener == null ) {
				result = 3;
				AppGlobals.log( "PlugDetectorListener is null" );
			}
			this.context = context;
	        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering normally delivers the
	        // current plug state to onReceive straight away.
	        this.context.registerReceiver(this, PLUG_FILTER );
	        registered = true;
	    } catch ( Throwable t ) {
	    	result = Constants.EC_ExceptionOccur;
	        AppGlobals.logError( t );
	    }
		return result;
    }
    
    /**
     * Returns false and leaves the holder untouched when not registered; otherwise it copies the
     * last received state and returns true.
     */
    public boolean getConnected( ValueHolder<Boolean> iConnected ) {
    	boolean result = false;
    	if ( registered ) {
    		iConnected.value = connected;
    		result = true;
    	}
    	return result;
    }

    @Override
    public void onReceive( Context context, Intent iIntent ) {
        try {
    		int state = iIntent.getIntExtra( "state", 0 );
            int micState = iIntent.getIntExtra( "microphone", 0 );
            // Missing extras default to 0; for example state 1 with microphone 0, as with
            // headphones that have no mic, gives false.
            connected =  ( state == 1 ) && ( micState == 1 );
            listener.onPlugChanged( connected );
            AppGlobals.log( "ASPlugDetector, " + "plug change, sensor is " +
                    ( connected ? "" : "not " ) + "connected" );
        } catch ( Throwable e ) {
            AppGlobals.logError( e );
        }
    }
}
