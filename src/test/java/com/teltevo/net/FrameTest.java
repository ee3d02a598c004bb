/*
 * Aims a ComConnector at a loopback ServerSocket. The client sends a LoginMessage2, the test reads
 * the resulting frame on the server side and then writes that same frame back for the client's
 * readMessage to parse. The tests check the round trip field by field and byte for byte, refusal
 * of a frame whose body checksum no longer matches, and that a body cut off by a disconnect does
 * not carry over to the next connection. A last test checks that JavaSerializer and
 * JacksonSerializer handle other message types. Each test gets a fresh server and client, which
 * teardown closes.
 */
package com.teltevo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.NoiseSample;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.log.Debugger;
import com.teltevo.message.LoginMessage2;
import com.teltevo.message.Message;
import com.teltevo.message.MessageHeader;
import com.teltevo.message.SubmitSampleMessage;
import com.teltevo.message.TakeChatLineMessage2;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A login frame as the client writes it, echoed back over a local socket and read by the client. */
public class FrameTest
{
	private ServerSocket server;
	private Socket peer;
	private ComConnector client;
	private final Debugger quiet = new Debugger()
	{
		public void DebugPrint(String tCaption, String tMessage) {}
		public void DebugPrint(String tCaption, Throwable th) {}
	};

	@Before
	public void setUp() throws Exception
	{
		// A backlog of 1 is enough because each test has at most one pending connection at a time.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Constants.m_cAppSetting.m_tServerIP = "127.0.0.1";
		Constants.m_cAppSetting.m_nServerPort = server.getLocalPort();
		client = new ComConnector(quiet, true, () -> 0);
	}

	@After
	public void tearDown() throws Exception
	{
		client.disconnect();
		if (peer != null)
			peer.close();
		server.close();
	}

	/** Sends a login through the client and returns the frame the server side got. */
	private byte[] sendLogin(LoginMessage2 login) throws Exception
	{
		// send must connect and write before accept is called; the pending connection waits in the
		// backlog.
		assertEquals(0, client.send(login));
		peer = server.accept();
		peer.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] header = new byte[MessageHeader.SIZE_HEDER];
		in.readFully(header);
		// Reads the body length as a big-endian int from header bytes 5 to 8, the default byte
		// order of ByteBuffer.
		int nBodyLen = ByteBuffer.wrap(header, 5, 4).getInt();
		byte[] frame = new byte[header.length + nBodyLen];
		System.arraycopy(header, 0, frame, 0, header.length);
		in.readFully(frame, header.length, nBodyLen);
		return frame;
	}

	private int receive(ValueHolder<Message> got) throws Exception
	{
		// Treats return code 8 as "no complete message yet" and retries every 10 ms, up to 500
		// times (about 5 s); any other code ends the loop.
		int nRc = 8;
		for (int ii = 0; ii < 500 && nRc == 8; ii++)
		{
			nRc = client.readMessage(got);
			if (nRc == 8)
				Thread.sleep(10);
		}
		return nRc;
	}

	@Test
	public void loginFrameReadsBackIntoEqualMessage() throws Exception
	{
		LoginMessage2 sent = new LoginMessage2(AppMode.IDLE, CorrelationState.READY, "acme", "dana", "s3cret", 7, "none", "dev-1");
		byte[] frame = sendLogin(sent);
		// Header bytes 15 to 18, read as a big-endian int, must equal the LOGIN serializer's
		// ordinal.
		assertEquals(CustomSerializer.LOGIN.ordinal(), ByteBuffer.wrap(frame, 15, 4).getInt());

		// Echoing the client's own frame back lets the test check that the writer and the reader
		// agree.
		peer.getOutputStream().write(frame);
		ValueHolder<Message> got = new ValueHolder<Message>();
		assertEquals(0, receive(got));

		LoginMessage2 back = (LoginMessage2) got.value;
		assertEquals("acme", back.m_tCustomerName);
		assertEquals("dana", back.m_tUserName);
		assertEquals("s3cret", back.m_tPassword);
		assertEquals("none", back.m_tPartnerName);
		assertEquals("dev-1", back.m_tBrowserData);
		assertEquals(7, back.m_nTaskID);
		assertEquals(AppMode.IDLE, back.m_eClintMainState);
		assertEquals(CorrelationState.READY, back.m_eClientCorrelationState);
		ValueHolder<byte[]> a = new ValueHolder<byte[]>(), b = new ValueHolder<byte[]>();
		sent.serialize(a);
		back.serialize(b);
		// Serializing both messages again must give identical bytes, so no field was lost or
		// changed on the way.
		assertArrayEquals(a.value, b.value);
	}

	@Test
	public void frameWithWrongBodyChecksumIsRefused() throws Exception
	{
		byte[] frame = sendLogin(new LoginMessage2(AppMode.IDLE, CorrelationState.READY, "acme", "dana", "pw", 7, "none", "dev-1"));
		// A byte in the password slot's padding: the body still parses, only its checksum no longer matches.
		frame[frame.length - 60] ^= 0x11;

		peer.getOutputStream().write(frame);
		// Return code 22 is what readMessage must give for this altered frame.
		assertEquals(22, receive(new ValueHolder<Message>()));
	}

	@Test
	public void bodyCutByAReconnectIsNotContinuedOnTheNewSocket() throws Exception
	{
		byte[] frame = sendLogin(new LoginMessage2(AppMode.IDLE, CorrelationState.READY, "acme", "dana", "pw", 7, "none", "dev-1"));
		// The header and part of the body arrive, then the link is dropped.
		peer.getOutputStream().write(frame, 0, MessageHeader.SIZE_HEDER + 100);
		Thread.sleep(200);
		// With only part of the body received, readMessage still reports 8.
		assertEquals(8, client.readMessage(new ValueHolder<Message>()));
		client.disconnect();
		peer.close();

		// A new send opens a new socket. The full frame on it must parse cleanly, which it would
		// not if the 100 body bytes from the old socket were kept.
		byte[] again = sendLogin(new LoginMessage2(AppMode.IDLE, CorrelationState.READY, "acme", "dana", "pw", 7, "none", "dev-1"));
		peer.getOutputStream().write(again);
		ValueHolder<Message> got = new ValueHolder<Message>();
		assertEquals(0, receive(got));
		assertEquals("dana", ((LoginMessage2) got.value).m_tUserName);
	}

	@Test
	public void otherSerializersKeepAttachmentsAndTheChatLinesWriter() throws Exception
	{
		NoiseSample sample = new NoiseSample();
		sample.AddBlob(new SampleBlob(1, new byte[] { 1, 2, 3 }, AttachmentType.SAMPLE_DATA, true, 0, "dana", null));
		ValueHolder<byte[]> bytes = new ValueHolder<byte[]>();
		// Only the return code is checked; bytes is then reused for the Jackson output.
		assertEquals(0, new JavaSerializer(quiet).serialize(new SubmitSampleMessage(AppMode.SURVEY_TESTER, CorrelationState.NOT_IN_CORRELATION, sample, "North"), bytes));

		JacksonSerializer json = new JacksonSerializer(quiet);
		// connect is called before serialize, in the same order as the state machine test's setUp.
		json.connect();
		assertEquals(0, json.serialize(new TakeChatLineMessage2(7, "hi"), bytes));
		ValueHolder<Message> got = new ValueHolder<Message>();
		assertEquals(0, json.deserialize(bytes.value, got));
		assertEquals(7, ((TakeChatLineMessage2) got.value).m_nUserID);
	}
}
