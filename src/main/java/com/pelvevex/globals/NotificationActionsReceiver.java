/*
 * Handles two custom broadcast actions. One brings MainActivity to the front; the other stops the
 * CWorker service and finishes the activity registered in AppGlobals. After the switch it
 * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, and every failure is logged through AppGlobals instead
 * of being thrown.
 */
package com.pelvevex.globals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationActionsReceiver extends BroadcastReceiver {
	
	private void closeSystemDialogs(Context context) {
		try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        try {
            // A null action makes the string switch throw; the catch logs it, and the system
            // dialogs are then not closed.
            switch(intent.getAction()) {
                case "com.pelvevex.resume": {
                    Intent activityIntent = new Intent(context, MainActivity.class);
                    activityIntent.setAction(Intent.ACTION_MAIN);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(activityIntent);
                    break;
                }
                case "com.pelvevex.shutdown": {
                    context.stopService(new Intent(context, CWorker.class));

                    // Only an activity registered through setActivity can be finished here; with
                    // none set, only the service is stopped.
                    MainActivity activity = AppGlobals.getInstance().getActivity();
                    if(activity != null) {
                        activity.finish();
                    }
                    break;
                }
            }

            // Runs for unknown actions as well, since it comes after the switch.
            closeSystemDialogs(context);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }

    }
}
