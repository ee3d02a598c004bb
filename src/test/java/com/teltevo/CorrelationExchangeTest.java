package com.teltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevo.StateMachineClient.GuiCommand;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.teltevo.pipegraph.WavEncoder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.LeakServer;

/** Two partners' state machines against the stand-in server: ready, sample time, WAV chunks, leak result to both. */
public class CorrelationExchangeTest
{
	private static final int RATE = 8000;
	private static final int DELAY = 160;
	private static final int COUNT = 2;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final short[] noise = new short[RATE];
	private final List<CorrelationRecord> results = new CopyOnWriteArrayList<CorrelationRecord>();
	private final List<Object> lists = new CopyOnWriteArrayList<Object>();
	private LeakServer server;
	private StateMachineClient alice;
	private StateMachineClient bob;

	/** The partner's recording: the noise heard nDelay samples late, as WAV bytes. */
	private byte[] wav(int nDelay)
	{
		short[] heard = new short[noise.length];
		System.arraycopy(noise, 0, heard, nDelay, noise.length - nDelay);
		ValueHolder<byte[]> wav = new ValueHolder<byte[]>();
		assertEquals(0, WavEncoder.writeWavSamples(wav, heard, heard.length, RATE));
		return wav.value;
	}

	/**
	 * A quiet listener that keeps results and lists. Its recording hands over all pieces but the
	 * last through AddWavFile, as CorrelationSampler does, and returns the last one.
	 */
	private StateMachineClient client(String user, String password, int nDelay, GeoPoint at) throws Exception
	{
		StateMachineClient[] self = new StateMachineClient[1];
		StateMachineClient.StateMachineListener listener = (StateMachineClient.StateMachineListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { StateMachineClient.StateMachineListener.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("takeSample"))
					{
						for (int ii = 1; ii < COUNT; ii++)
							self[0].takeGuiCommand(GuiCommand.AddWavFile, wav(nDelay), null, null);
						while (self[0].pendingPackets.size() < COUNT - 1)
							Thread.sleep(5);
						((ValueHolder<byte[]>) args[0]).value = wav(nDelay);
					}
					if (name.equals("onLeakResult"))
						results.add((CorrelationRecord) args[0]);
					if ((name.equals("onTasksList") || name.equals("onPartnersList")) && args[0] != null)
						lists.add(args[0]);
					Class<?> t = method.getReturnType();
					return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : t == String.class ? "" : null;
				});
		StateMachineClient sm = new StateMachineClient(listener, dir.newFolder(user).getPath(), "dev-" + user);
		self[0] = sm;
		sm.ntpRequest.m_oNtpThread.serverNames = new String[0];
		sm.customerName = "demo";
		sm.userName = user;
		sm.password = password;
		sm.selectedUser = "none";
		sm.initialPriority = COUNT;
		sm.filterLocation(at, true, false);
		return sm;
	}

	@Before
	public void setUp() throws Exception
	{
		Random random = new Random(7);
		for (int ii = 0; ii < noise.length; ii++)
			noise[ii] = (short) (random.nextGaussian() * 3000);
		server = new LeakServer(new File("stubs/server/seed.json"));
		server.start(0);
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
		Constants.m_cAppSetting.m_nServerPort = server.getPort();
		alice = client("alice", "alice1", 0, new GeoPoint(34.7800, 32.0800, 3, System.currentTimeMillis()));
		bob = client("bob", "bob1", DELAY, new GeoPoint(34.7810, 32.0800, 3, System.currentTimeMillis()));
	}

	@After
	public void tearDown() throws Exception
	{
		for (StateMachineClient sm : new StateMachineClient[] { alice, bob })
		{
			sm.serverConnection.disconnect();
			sm.ntpRequest.CleanUp();
		}
		alice.messageStore.CleanUp();
		alice.debugLogger.CleanUp();
		server.stop();
	}

	private boolean tickUntil(BooleanSupplier done) throws InterruptedException
	{
		for (int ii = 0; ii < 3000; ii++)
		{
			alice.timerTick();
			bob.timerTick();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(5);
		}
		return false;
	}

	private boolean inState(StateMachineClient sm, AppMode mode, CorrelationState state)
	{
		return sm.getMainState() == mode && sm.getCorrelationState() == state;
	}

	@Test
	public void bothPartnersGetTheLeakDistanceOfTheDelay() throws Exception
	{
		assertTrue(tickUntil(() -> alice.getMainState() == AppMode.IDLE && bob.getMainState() == AppMode.IDLE));

		alice.takeGuiCommand(GuiCommand.RequestTaskList, null, null, null);
		assertTrue(tickUntil(() -> !lists.isEmpty()));
		Task task = ((List<Task>) lists.remove(0)).get(0);
		alice.takeGuiCommand(GuiCommand.ChooseTask, task, null, null);
		bob.takeGuiCommand(GuiCommand.ChooseTask, task, null, null);
		assertTrue(tickUntil(() -> alice.getMainState() == AppMode.SURVEY_TESTER && bob.getMainState() == AppMode.SURVEY_TESTER));

		alice.takeGuiCommand(GuiCommand.RequestUserList, null, null, null);
		assertTrue(tickUntil(() -> !lists.isEmpty()));
		PartnerInfo partner = ((List<PartnerInfo>) lists.get(0)).get(0);
		assertEquals("bob", partner.m_tUserName);
		alice.takeGuiCommand(GuiCommand.PartnerSelect, partner, null, null);
		assertTrue(tickUntil(() -> alice.partner != null && bob.partner != null));

		alice.takeGuiCommand(GuiCommand.ChangeState, AppMode.CORRELATION, null, null);
		bob.takeGuiCommand(GuiCommand.ChangeState, AppMode.CORRELATION, null, null);
		assertTrue(tickUntil(() -> inState(alice, AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY)
				&& inState(bob, AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY)
				&& alice.partner.MainState == AppMode.CORRELATION && bob.partner.MainState == AppMode.CORRELATION
				&& alice.ntpRequest.getLocalClockOffset(new ValueHolder<Long>()) && bob.ntpRequest.getLocalClockOffset(new ValueHolder<Long>())));

		alice.takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(), null, null);
		bob.takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(), null, null);
		assertTrue(tickUntil(() -> results.size() == 2 * COUNT
				&& inState(alice, AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY)
				&& inState(bob, AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY)));

		// Each piece is correlated once both partners sent it; the last one ends the cycle on both.
		double length = GeoPoint.distFrom(32.0800, 34.7800, 32.0800, 34.7810);
		double velocity = alice.pipe.getValue();
		for (CorrelationRecord rec : results)
		{
			assertEquals("alice", rec.m_tUserName);
			assertEquals("bob", rec.m_tUserName2);
			assertEquals(length, rec.m_nLength, 0.5);
			assertEquals((length - velocity * DELAY / RATE) / 2, rec.m_nDistanceOfLeakFromDevice1, 0.5);
			assertTrue(rec.m_bIsLeak);
		}
		assertEquals(COUNT, results.get(2 * COUNT - 1).m_nCounter);

		// Analysing the stored record again at another velocity moves the leak accordingly.
		CorrelationRecord last = results.get(results.size() - 1);
		alice.takeGuiCommand(GuiCommand.AnalyzeSample, new CorrelationSample(last.m_nId, -1, -1, -1, -1, 2 * velocity, false), null, null);
		assertTrue(tickUntil(() -> results.size() == 2 * COUNT + 1));
		assertEquals(last.m_nId, results.get(2 * COUNT).m_nId);
		assertEquals((length - 2 * velocity * DELAY / RATE) / 2, results.get(2 * COUNT).m_nDistanceOfLeakFromDevice1, 0.5);
	}
}
