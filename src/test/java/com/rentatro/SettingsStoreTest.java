/*
 * Writes three settings through one SettingsStore bound to a running CWorker service. It then
 * binds a second, new store to the same service and checks that it reads the same values. The
 * values must therefore outlast the first instance instead of living only in its fields.
 */
package com.rentatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevex.globals.CWorker;
import com.teltevo.config.Constants;
import com.teltevo.filter.NoiseMode;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void settingsKeepTheirOwnValuesAfterRestart() throws Exception {
        // A local port that nothing listens on, so the state machine's connection attempts fail at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            // This is the free-then-closed port the comment above describes, set before the
            // service is created.
            Constants.m_cAppSetting.m_nServerPort = socket.getLocalPort();
        }
        Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
        // The service is destroyed in the finally block even when an assertion fails.
        ServiceController<CWorker> service = Robolectric.buildService(CWorker.class).create();
        try {
            SettingsStore store = new SettingsStore();
            store.initialize(service.get());
            store.setAutoConfirmSurvey(true);
            // The two confirm flags get opposite values, so each must keep its own value and not
            // share one.
            store.setAutoConfirmSurveyResult(false);
            store.setCleanNoise(NoiseMode.Adaptive);

            SettingsStore restarted = new SettingsStore();
            restarted.initialize(service.get());

            assertTrue(restarted.isAutoConfirmSurvey());
            assertFalse(restarted.isAutoConfirmSurveyResult());
            assertEquals(NoiseMode.Adaptive, restarted.getCleanNoise());
        } finally {
            service.destroy();
        }
    }
}
