/*
 * Creates the CWorker service with a closed local port as its server and preferences that select
 * the Java audio engine. It then moves the service's state machine into PIPE_LISTENER and waits
 * for its sampling thread. Phone-state broadcasts, idle then ringing, must end that thread and
 * leave the machine in SURVEY_TESTER. A later idle broadcast must bring it back to PIPE_LISTENER
 * with a sampling thread set again. The service is destroyed even when an assertion fails.
 */
package com.rentatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelvevex.globals.CWorker;
import com.teltevo.StateMachineClient;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.f.session.Task;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    @Test
    public void ringingStopsThePipeListenerUntilTheCallEnds() throws Exception {
        // The port is free when bound and closed again before use, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constants.m_cAppSetting.m_nServerPort = socket.getLocalPort();
        }
        Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
        Context app = RuntimeEnvironment.getApplication();
        // The Java audio engine, and remembered credentials so the offline client stays in its mode.
        app.getSharedPreferences("com.iquarius.settings.preference", Context.MODE_PRIVATE).edit()
                .putInt("com.iquarius.preference.audio_control_implementation", 1)
                .putString("com.iquarius.preference.password", "secret").commit();
        ServiceController<CWorker> service = Robolectric.buildService(CWorker.class).create();
        try {
            CWorker worker = service.get();
            StateMachineClient machine = worker.getStateMachine();
            machine.setTask(new Task());
            machine.stateHandlers.changeStateWithReason(AppMode.PIPE_LISTENER, "test");
            // The state machine's tick starts its sampling thread about a second later.
            Thread sampling = null;
            // Polls every 50 ms, up to 100 times (about 5 s), and stops as soon as the field is
            // set, keeping that thread in sampling.
            for (int i = 0; i < 100 && (sampling = machine.samplingThread) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(sampling);

            // The receiver remembers the last call state; a ring counts after an idle line.
            for (String state : new String[] {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING}) {
                Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                phoneState.putExtra(TelephonyManager.EXTRA_STATE, state);
                app.sendBroadcast(phoneState);
                // Idling the main looper runs the receiver for each broadcast before the next one
                // is sent, so idle and ringing arrive in that order.
                shadowOf(Looper.getMainLooper()).idle();
            }

            // join waits at most 3 s, and isAlive then shows whether the thread really ended.
            sampling.join(3000);
            assertFalse(sampling.isAlive());
            assertEquals(AppMode.SURVEY_TESTER, machine.getMainState());

            // The missed call ends (idle again): the state machine listens anew.
            Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
            app.sendBroadcast(idle);
            // The broadcast must be handled before the poll below starts reading the field.
            shadowOf(Looper.getMainLooper()).idle();
            // Same 5 s poll as above; it ends early once a sampling thread is set again.
            for (int i = 0; i < 100 && machine.samplingThread == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(AppMode.PIPE_LISTENER, machine.getMainState());
            assertNotNull(machine.samplingThread);
        } finally {
            // Runs even when an assertion fails, so the service does not outlive the test.
            service.destroy();
        }
    }
}
