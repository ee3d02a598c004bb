package com.pelvevex.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvevex.AppStart;
import com.teltevo.config.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The state service's remembered login: after a login with "remember me", the next start logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class CWorkerLoginTest {

	private server.LeakServer server;
	private ServiceController<CWorker> service;

	@Before
	public void startServer() throws Exception {
		server = new server.LeakServer(new File("stubs/server/seed.json"));
		// Binding port 0 gets a free port; try-with-resources closes the socket so the stub server
		// can bind the same port just after.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			Constants.m_cAppSetting.m_nServerPort = socket.getLocalPort();
		}
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
		server.start(Constants.m_cAppSetting.m_nServerPort);
	}

	@After
	public void stop() throws Exception {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void aRememberedLoginComesBackByItself() throws Exception {
		service = Robolectric.buildService(CWorker.class).create();
		CWorker worker = service.get();
		assertTrue("login screen asked for", AppStart.waitFor(worker::shouldShowLogin));
		worker.login("demo", "alice", "alice1", true);
		assertTrue(AppStart.waitFor(worker::isLoggedIn));
		assertEquals("alice1", worker.getSavedPassword());
		// The first service is destroyed before the second is built, so the second cannot reuse
		// the first one's live login and must log in from what was remembered.
		service.destroy();

		service = Robolectric.buildService(CWorker.class).create();
		CWorker restarted = service.get();
		assertTrue(AppStart.waitFor(restarted::isLoggedIn));
		assertEquals("alice", restarted.getUserName());
	}
}
