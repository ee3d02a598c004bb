/*
 * Turns phone-state broadcasts into call events. onReceive maps each state broadcast to a
 * TelephonyManager call state, or for an outgoing-call broadcast only records the dialled number.
 * handleState then compares that state with the previous one and calls the matching on... hook.
 * The previous state, start time, flag and number are static because each broadcast may reach a
 * new receiver instance. Ringing and call end notify the app state through AppGlobals, and the
 * other hooks are empty for subclasses.
 */
package com.rentatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

import java.util.Date;

public class ASPhoneCallReceiver extends BroadcastReceiver {
    //The receiver will be recreated whenever android feels like it.  
    //We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    /**
     * True for calls that began by ringing, false for calls that went off hook without ringing
     * first.
     */
    private static boolean callInProgress;
    private static String phoneNumber;

    /**
     * Acts only when the state differs from the last one seen, so a repeated broadcast of the same
     * state fires no hook twice.
     */
    private void handleState(Context context, int state, String incomingNumber) {

        if (lastState != state) {
            //state changed

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    // Trigger should be run when state transitions to idle from:
                    // Off hook (answered)
                    // Ringing (ignored)
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    	// Idle straight after ringing means the incoming call was never answered.
                    	onMissedCall(context, phoneNumber, callStartTime);
                    } else if (callInProgress) {
                        // Ringing, then off hook, then idle leaves the flag true from the ringing
                        // step, so an answered incoming call ends here.
                        onCallEnded(context, phoneNumber, callStartTime, new Date());
                    } else {
                    	// Idle, then off hook, then idle sets the flag false on the off-hook step,
                    	// so an outgoing call ends here.
                    	onCallEndedUnanswered(context, phoneNumber, callStartTime, new Date());
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                	// Off hook right after ringing is the answer to an incoming call, so the
                	// ringing step's start time and flag are kept.
                	if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                		callInProgress = false;
                		callStartTime = new Date();
                		onCallStarted(context, phoneNumber, callStartTime);
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                	callInProgress = true;
                	callStartTime = new Date();
                	phoneNumber = incomingNumber;
                	onRinging(context, incomingNumber, callStartTime);
                	break;
            }
            // Updated only after dispatch, because the idle case needs the state that came before.
            lastState = state;
        }
    }

    // Derived classes should override these to respond to specific events of interest

    protected void onMissedCall(Context context, String number, Date start) {
        // Missed calls also go through onCallEnded, so the app state hears that the phone is idle
        // again.
        onCallEnded(context, number, start, new Date());
    }


    protected void onRinging(Context context, String number, Date start) { 
        AppState state = AppGlobals.getInstance().getState();
        try {
        	state.onPhoneRinging();
        } catch(Throwable e) {
        	AppGlobals.logError(e);
        }
    }
    protected void onCallStarted(Context context, String number, Date start) { }
    protected void onCallEnded(Context context, String number, Date start, Date end) {
        AppState state = AppGlobals.getInstance().getState();
        try {
        	state.onPhoneIdle();
        } catch(Throwable e) {
        	AppGlobals.logError(e);
        }
    }
    protected void onCallEndedUnanswered(Context context, String number, Date start, Date end) { }
 
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String stateStr = "";

	    // Get the current state 
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
            // An outgoing-call broadcast carries no state, so only the number is stored, and the
            // state broadcasts that follow drive the hooks.
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
        	stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        	String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        	// An unrecognised state string leaves 0, which equals CALL_STATE_IDLE, so it is
        	// handled as idle.
        	int state = 0;
        	if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
        		state = TelephonyManager.CALL_STATE_IDLE;
        	} else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
        		state = TelephonyManager.CALL_STATE_OFFHOOK;
        	} else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
        		state = TelephonyManager.CALL_STATE_RINGING;
        	}
		
        	handleState(context, state, incomingNumber);
        }


	}

}
