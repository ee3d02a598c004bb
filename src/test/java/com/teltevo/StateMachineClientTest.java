/*
 * Drives StateMachineClient by calling timerTick directly from the test thread against a loopback
 * ServerSocket. The socket plays the server by reading the client's framed messages and writing
 * framed replies. Each test builds a fresh client whose listener is a recording proxy, whose files
 * go to a temporary folder and whose NTP server list is empty. Teardown disconnects the client and
 * cleans up its NTP request, message store and logger. The tests cover login with stored
 * credentials, one resend and then a reconnect when no reply comes, and reading back messages
 * queued in the offline store.
 */
package com.teltevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.ApplicationType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.log.Debugger;
import com.teltevo.message.DeleteTaskMessage;
import com.teltevo.message.LoginMessage;
import com.teltevo.message.LoginMessage2;
import com.teltevo.message.Message;
import com.teltevo.message.MessageHeader;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.JacksonSerializer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The client's state machine, driven tick by tick against a local socket that answers with the project's messages. */
public class StateMachineClientTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A copy-on-write list, so it can be read safely while other threads add callback names.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Frames the replies that are not CustomMessage; its debugger discards all output, and setUp
	 * calls connect before it is used.
	 */
	private final JacksonSerializer json = new JacksonSerializer(new Debugger()
	{
		public void DebugPrint(String tCaption, String tMessage) {}
		public void DebugPrint(String tCaption, Throwable th) {}
	});
	private ServerSocket server;
	private StateMachineClient sm;

	@Before
	public void setUp() throws Exception
	{
		// Backlog 5, loopback only; the 5 s accept timeout makes accept throw instead of hanging
		// when the client never connects.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
		// The global setting must point at this server before the client is constructed.
		Constants.m_cAppSetting.m_nServerPort = server.getLocalPort();
		json.connect();

		// Records each callback; answers 0, false or "" as a quiet listener would.
		StateMachineClient.StateMachineListener listener = (StateMachineClient.StateMachineListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { StateMachineClient.StateMachineListener.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					Class<?> t = method.getReturnType();
					// Returns 0, false or "" for int, boolean and String results and null for
					// anything else, so a primitive return type never gets a null that would fail
					// on unboxing.
					return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : t == String.class ? "" : null;
				});
		sm = new StateMachineClient(listener, dir.getRoot().getPath(), "dev-1");
		// The NTP request is given no servers to query.
		sm.ntpRequest.m_oNtpThread.serverNames = new String[0];
		sm.customerName = "acme";
		sm.userName = "dana";
		sm.password = "pw";
		sm.selectedUser = "none";
	}

	@After
	public void tearDown() throws Exception
	{
		sm.serverConnection.disconnect();
		sm.ntpRequest.CleanUp();
		sm.messageStore.CleanUp();
		sm.debugLogger.CleanUp();
		server.close();
	}

	/**
	 * Calls timerTick up to nMaxTicks times and checks the condition after each tick, sleeping 2
	 * ms between tries. It returns true as soon as the condition holds and false when the limit is
	 * reached; 50 ticks, for example, take at least about 100 ms.
	 */
	private boolean tickUntil(BooleanSupplier done, int nMaxTicks) throws InterruptedException
	{
		for (int ii = 0; ii < nMaxTicks; ii++)
		{
			sm.timerTick();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(2);
		}
		return false;
	}

	/** Reads one frame as the server would; null when the client closed the socket. */
	private static Message readFrame(Socket socket) throws Exception
	{
		socket.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] header = new byte[MessageHeader.SIZE_HEDER];
		// The first byte is read on its own so that end of stream before any header byte returns
		// null instead of readFully throwing EOFException.
		int first = in.read();
		if (first < 0)
			return null;
		header[0] = (byte) first;
		in.readFully(header, 1, header.length - 1);
		ValueHolder<MessageHeader> h = new ValueHolder<MessageHeader>();
		// The decoded header supplies the body length and the serializer that must decode the
		// body.
		assertEquals(0, MessageHeader.deserialize(header, h));
		byte[] body = new byte[h.value.m_nMsgLen];
		in.readFully(body);
		ValueHolder<Message> msg = new ValueHolder<Message>();
		assertEquals(0, h.value.m_eCustomSerializer.deserialize(body, msg));
		return msg.value;
	}

	/** Writes a server reply framed as ComConnector frames a message. */
	private void writeFrame(Socket socket, Message msg) throws Exception
	{
		ValueHolder<byte[]> body = new ValueHolder<byte[]>();
		MessageHeader header = new MessageHeader();
		// A CustomMessage records its own serializer in the header so the reader picks the same
		// one. Other messages go through Jackson and keep the serializer a new header holds.
		if (msg instanceof CustomMessage)
		{
			header.m_eCustomSerializer = ((CustomMessage) msg).getCustomSerializer();
			assertEquals(0, ((CustomMessage) msg).serialize(body));
		}
		else
			assertEquals(0, json.serialize(msg, body));
		header.m_nMsgLen = body.value.length;
		header.m_eOpCode = msg.m_eOpCode;
		// The body checksum is computed with the header's checksum helper over the full body
		// length.
		header.m_bChecksumBody = MessageHeader.getnChecksumHeader(body.value, body.value.length);
		ValueHolder<byte[]> head = new ValueHolder<byte[]>();
		header.serialize(head);
		OutputStream out = socket.getOutputStream();
		out.write(head.value);
		out.write(body.value);
		out.flush();
	}

	/**
	 * Compares the login with the credentials set in setUp and the device id passed to the
	 * constructor.
	 */
	private static LoginMessage2 assertLogin(Message msg)
	{
		LoginMessage2 login = (LoginMessage2) msg;
		assertEquals("acme", login.m_tCustomerName);
		assertEquals("dana", login.m_tUserName);
		assertEquals("pw", login.m_tPassword);
		assertEquals("none", login.m_tPartnerName);
		assertEquals("dev-1", login.m_tBrowserData);
		return login;
	}

	@Test
	public void logsInWithStoredCredentials() throws Exception
	{
		// The backlog queues the client's connection, so the login can be sent before accept is
		// called.
		assertTrue(tickUntil(() -> sm.lastSentMessage != null, 50));
		try (Socket peer = server.accept())
		{
			assertLogin(readFrame(peer));
			// The assertions below show 3 read into errorCode, 42 into maxRetry and the
			// application type into activationState.
			writeFrame(peer, new LoginMessage(3, 42, 3600000L, null, null, ApplicationType.IQ300));

			assertTrue(tickUntil(() -> sm.getMainState() == AppMode.IDLE, 200));
			assertEquals(42, sm.maxRetry);
			assertEquals(3, sm.errorCode);
			assertEquals(ApplicationType.IQ300, sm.activationState);
			assertTrue(calls.contains("onOfflineAllowedUntil"));
			assertTrue(calls.contains("onStateChanged"));
		}
	}

	@Test
	public void unansweredRequestIsSentOnceMoreThenLoginIsRepeatedOnANewSocket() throws Exception
	{
		assertTrue(tickUntil(() -> sm.lastSentMessage != null, 50));
		try (Socket first = server.accept())
		{
			assertLogin(readFrame(first));

			// No reply: after the timeout the same request goes out again on the same socket.
			assertTrue(tickUntil(() -> sm.getOnlineMode() == StateMachineClient.OnlineMode.OnlineModeSendRetry, 400));
			assertLogin(readFrame(first));

			// Still no reply: the socket is dropped and a fresh one logs in again.
			assertTrue(tickUntil(() -> sm.getOnlineMode() == StateMachineClient.OnlineMode.OnlineModeOnline, 400));
			// Null means the client closed the first socket, because readFrame returns null at end
			// of stream.
			assertEquals(null, readFrame(first));
			try (Socket second = server.accept())
			{
				assertLogin(readFrame(second));
				writeFrame(second, new LoginMessage(3, 42, 3600000L, null, null, ApplicationType.IQ300));
				assertTrue(tickUntil(() -> sm.getMainState() == AppMode.IDLE, 200));
			}
		}
	}

	@Test
	public void messagesStoredOfflineTogetherAreAllReadBack() throws Exception
	{
		for (int ii = 0; ii < 20; ii++)
			sm.messageStore.saveMessage(new DeleteTaskMessage(0, 0, 0, AppMode.SURVEY_TESTER, CorrelationState.NOT_IN_CORRELATION, 1000 + ii));
		// The store's writer puts the queue on disk in passes 2 s apart; its files are read once they stop coming.
		int nFiles = -1;
		// Polls every 200 ms for up to 100 rounds (about 20 s) and stops once two successive
		// counts are equal and non-zero. For example, the counts 0, 1, 1 stop on the third round.
		for (int ii = 0; ii < 100; ii++)
		{
			Thread.sleep(200);
			int nNow = dir.getRoot().listFiles((folder, name) -> name.endsWith(".aqs")).length;
			if (nNow > 0 && nNow == nFiles)
				break;
			nFiles = nNow;
		}
		ValueHolder<ArrayList<Message>> back = new ValueHolder<ArrayList<Message>>();
		sm.messageStore.getAllMessage(back);
		// All twenty saved messages must come back from a single call.
		assertEquals(20, back.value.size());
	}
}
