/*
 * Listens for the system broadcast sent when system dialogs close and turns its "reason" extra
 * into home-key and recent-apps callbacks on a SystemKeyListener. setListener must come before
 * register, because it creates the receiver that register and unregister act on. The registered
 * flag keeps repeated calls from registering or unregistering that receiver twice.
 */
package com.pelvevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvevex.globals.AppGlobals;

public class SystemDialogWatcher {
	class CloseDialogReceiver extends BroadcastReceiver {		
		final String reasonKey = "reason";
		final String globalActionsValue = "globalactions";
		final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";
		
		@Override
		public void onReceive(Context context,Intent intent) {
			try {
				String action = intent.getAction();
	         	
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	          		String reason = intent.getStringExtra(reasonKey);
	            	
	            	// Broadcasts without a reason extra are ignored entirely and not even logged.
	            	if (reason != null) {
	            		AppGlobals.log("action:" + action + ",reason:" + reason);
	            		
	            		if (listener != null) {
		            		// Only these two reasons reach the listener; any other reason is only
		            		// logged.
		            		if (reason.equals(homeKeyValue)) {
		            			listener.onHomeKeyPressed();
		            		} else if (reason.equals(recentAppsValue)) {
		            			listener.onRecentAppsPressed();
		            		}
	            		}
	            	}         	
	         	}
			} catch (Throwable t) {
				AppGlobals.logError(t);
			}
		}
	}
	
	private SystemKeyListener listener;
	private Context context;
	private IntentFilter intentFilter;
	/**
	 * Tracks whether receiver is currently registered with context.
	 */
	private boolean registered = false;
	private CloseDialogReceiver receiver;
	
	public SystemDialogWatcher(Context context) {
		this.context = context;
		intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	 
	public void register() {
		try {
			if (receiver != null && !registered) {
				context.registerReceiver(receiver, intentFilter);
				registered = true;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}   
	
	public void setListener(SystemKeyListener listener) {
		this.listener = listener;
		// Each call builds a fresh receiver.
		receiver = new CloseDialogReceiver();
	}
	  
	public void unregister() {
		try {
			if (receiver != null && registered) {
				context.unregisterReceiver(receiver);
				registered = false;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}    
}
