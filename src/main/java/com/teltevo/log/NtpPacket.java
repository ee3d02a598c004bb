package com.teltevo.log;

/**
 * 48-byte SNTP packet (RFC 4330). Timestamps are seconds since 1900-01-01, kept as doubles and
 * carried on the wire as 32.32 fixed point.
 */
public class NtpPacket
{
	public double originateTimestamp;
	public double receiveTimestamp;
	public double transmitTimestamp;

	private final byte[] m_abData;

	/** Client request: LI 0, version 3, mode 3. */
	public NtpPacket()
	{
		m_abData = new byte[48];
		m_abData[0] = (0 << 6) | (3 << 3) | 3;
	}

	/** Parses a server reply. */
	public NtpPacket(byte[] abData)
	{
		m_abData = abData;
		originateTimestamp = decodeTimestamp(abData, 24);
		receiveTimestamp = decodeTimestamp(abData, 32);
		transmitTimestamp = decodeTimestamp(abData, 40);
	}

	public byte[] toByteArray()
	{
		return m_abData;
	}

	public static void encodeTimestamp(byte[] abData, int nOffset, double dSeconds)
	{
		long lSeconds = (long) dSeconds;
		long lFraction = (long) ((dSeconds - lSeconds) * 4294967296.0);
		for (int ii = 0; ii < 4; ii++)
		{
			abData[nOffset + ii] = (byte) (lSeconds >>> (24 - 8 * ii));
			abData[nOffset + 4 + ii] = (byte) (lFraction >>> (24 - 8 * ii));
		}
	}

	private static double decodeTimestamp(byte[] abData, int nOffset)
	{
		long lSeconds = 0;
		long lFraction = 0;
		for (int ii = 0; ii < 4; ii++)
		{
			lSeconds = (lSeconds << 8) | (abData[nOffset + ii] & 0xFF);
			lFraction = (lFraction << 8) | (abData[nOffset + 4 + ii] & 0xFF);
		}
		return lSeconds + lFraction / 4294967296.0;
	}
}
