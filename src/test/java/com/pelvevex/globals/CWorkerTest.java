/*
 * Builds the CWorker service under Robolectric and checks its starting state: it is initialised,
 * it is the global state, its unit is metres, and its ongoing notification has two actions. The
 * test then changes the distance unit and sample duration and destroys the service, which clears
 * the global state. A second service is then checked for the same values. The port of a
 * just-closed ServerSocket goes into the shared Constants before either service is created.
 */
package com.pelvevex.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvevex.globals.enums.DistanceUnit;
import com.teltevo.config.Constants;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The state service: it starts its parts, and the settings set through it outlive it. */
@RunWith(RobolectricTestRunner.class)
public class CWorkerTest {

	@Test
	public void startsInitializedAndKeepsSettingsAcrossRestart() throws Exception {
		// A local port that nothing listens on, so the state machine's connection attempts fail at once.
		try (ServerSocket socket = new ServerSocket(0)) {
			Constants.m_cAppSetting.m_nServerPort = socket.getLocalPort();
		}
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";

		ServiceController<CWorker> first = Robolectric.buildService(CWorker.class).create();
		CWorker worker = first.get();
		assertTrue(worker.isInitialized());
		assertSame(worker, AppGlobals.getInstance().getState());
		assertEquals(DistanceUnit.METER, worker.getDistanceUnit());
		// The ongoing notification offers resume and shutdown.
		ShadowNotificationManager notifications = org.robolectric.Shadows.shadowOf(
				(NotificationManager) worker.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(2, notification.actions.length);

		worker.setDistanceUnit(DistanceUnit.FEET);
		// The value set here is read back later through getSampleDuration, so the test binds these
		// two accessors to one stored setting.
		worker.setFrequency(25);
		first.destroy();
		// Because the global state is null after destroy, the FEET and 25 read from the second
		// service cannot come from the first instance.
		assertNull(AppGlobals.getInstance().getState());

		ServiceController<CWorker> second = Robolectric.buildService(CWorker.class).create();
		// The finally destroys the second service even when an assertion fails, so the global
		// state is released for later tests.
		try {
			assertEquals(DistanceUnit.FEET, second.get().getDistanceUnit());
			assertEquals(25, second.get().getSampleDuration());
		} finally {
			second.destroy();
		}
	}
}
