package com.rentatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevex.globals.CWorker;
import com.teltevo.filter.NoiseMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void settingsKeepTheirOwnValuesAfterRestart() {
        CWorker worker = Robolectric.buildService(CWorker.class).create().get();
        SettingsStore store = new SettingsStore();
        store.initialize(worker);
        store.setAutoConfirmSurvey(true);
        store.setAutoConfirmSurveyResult(false);
        store.setCleanNoise(NoiseMode.Adaptive);

        SettingsStore restarted = new SettingsStore();
        restarted.initialize(worker);

        assertTrue(restarted.isAutoConfirmSurvey());
        assertFalse(restarted.isAutoConfirmSurveyResult());
        assertEquals(NoiseMode.Adaptive, restarted.getCleanNoise());
    }
}
