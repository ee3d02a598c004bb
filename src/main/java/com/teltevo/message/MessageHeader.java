/*
 * Builds and parses the fixed-size frame header that precedes every message body. The layout is a
 * start byte of 1, the sync pattern, the body length, the opcode ordinal, a body checksum byte, a
 * header checksum byte and the custom serializer ordinal. serialize and deserialize walk this
 * layout in the same order through a shared position holder, and the header checksum is the XOR of
 * every byte written before it. findStart scans a byte stream for the next start byte followed by
 * the sync pattern.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;

public class MessageHeader
{
	/**
	 * The terms are the start byte, the sync pattern, the length int, the opcode int, the body
	 * checksum, the header checksum and the serializer int, so the header takes 15 bytes plus the
	 * pattern length; a 4-byte pattern gives 19.
	 */
	public final static int SIZE_HEDER = 1 + Constants.m_nDefaultSyncPattern.length + 4 + 4 + 1 + 1 + 4 + 0; // 1=header start

	public int m_nMsgLen;
	/**
	 * Sent as its ordinal, so reordering or inserting OpCode constants changes the wire values
	 * both ends must agree on.
	 */
	public OpCode m_eOpCode;
	public byte m_bChecksumBody;
	/**
	 * Also sent as an ordinal, with the same ordering rule as the opcode.
	 */
	public CustomSerializer m_eCustomSerializer;

	public MessageHeader()
	{
		m_nMsgLen = -1;
		m_eOpCode = OpCode.OCC2S_ACTION_LOGIN;
		m_bChecksumBody = 0;
		m_eCustomSerializer = CustomSerializer.DEFUALT;
	}

	/**
	 * Always sets message.value, even on failure, so callers must check the returned status before
	 * trusting the fields. Failures give status 2, except a header checksum mismatch, which gives
	 * 22.
	 */
	public static int deserialize(byte[] buff, ValueHolder<MessageHeader> message)
	{
		int nStatus = 0;
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// The length check up front lets the later reads run without bounds checks of their own.
		if (buff == null || buff.length < SIZE_HEDER)
			nStatus = 2;

		if (nStatus == 0 && buff[pos.value] != 1)
			nStatus = 2;
		pos.value++;

		if (nStatus == 0)
		{
			for (int k = 0; k < Constants.m_nDefaultSyncPattern.length; k++)
			{
				// Stops at the first byte that differs from the sync pattern, leaving status 2.
				if (buff[pos.value] != Constants.m_nDefaultSyncPattern[k])
				{
					nStatus = 2;
					break;
				}
				pos.value++;
			}
		}

		// Created after the start and sync checks, so a header that failed them still comes back
		// with defaults such as length -1.
		message.value = new MessageHeader();

		// get length
		ValueHolder<Integer> nLen = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, nLen);
		if (nStatus == 0)
		{
			// Lengths outside 0 to 10485760 are refused before any body is read.
			if (nLen.value < 0 || nLen.value > 10485760 /* 10 MB */)
				nStatus = 2;
			else
				message.value.m_nMsgLen = nLen.value;
		}

		// read op code
		ValueHolder<Integer> nOpcode = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, nOpcode);
		if (nStatus == 0)
		{
			// Rejects any value that is not a valid OpCode ordinal, so values() can be indexed
			// without going out of range.
			if (nOpcode.value < 0 || nOpcode.value >= OpCode.values().length)
				nStatus = 2;
			else
				message.value.m_eOpCode = OpCode.values()[nOpcode.value];
		}

		// read checksum body
		if (nStatus == 0)
		{
			message.value.m_bChecksumBody = buff[pos.value];
			pos.value++;
		}

		// check checksum header
		if (nStatus == 0)
		{
			// XORs every byte before the checksum position, the same span serialize covered, so
			// any change to the start byte, pattern, length, opcode or body checksum byte shows up
			// as a mismatch.
			byte nChecksum = getnChecksumHeader(buff, pos.value);
			if (nChecksum != buff[pos.value])
				nStatus = 22;
			pos.value++;
		}

		// read custom serializer
		ValueHolder<Integer> nCustomSerializer = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, nCustomSerializer);
		if (nStatus == 0)
		{
			if (nCustomSerializer.value < 0 || nCustomSerializer.value >= CustomSerializer.values().length)
				return 2;

			message.value.m_eCustomSerializer = CustomSerializer.values()[nCustomSerializer.value];
		}

		return nStatus;
	}

	/**
	 * XOR of buff[0] up to but not including bufLimit; for example, the bytes 0x01, 0x02 and 0x03
	 * give 0x00, and a bufLimit of 0 gives 0.
	 */
	public static byte getnChecksumHeader(byte[] buff, int bufLimit)
	{
		byte xor = 0;
		for (int i = 0; i < bufLimit; i++)
			xor ^= buff[i]; // AKA checksum
		return xor;
	}

	/**
	 * Returns the first index from 1 up to limit where a start byte of 1 is followed by the sync
	 * pattern, or 0 when none is found; index 0 is never tested, so 0 can serve as the not-found
	 * result.
	 */
	public static int findStart(byte[] buff, int limit)
	{
		for (int i = 1; i < limit; i++)
		{
			if (buff[i] == 1)
			{
				boolean bFull = true;
				// The inner loop also stops at limit, so a candidate whose pattern runs past limit
				// counts as a match on the bytes that fit.
				for (int j = i + 1; j < limit && j < i + 1 + Constants.m_nDefaultSyncPattern.length; j++)
				{
					if (buff[j] != Constants.m_nDefaultSyncPattern[j - i - 1])
					{
						bFull = false;
						break;
					}
				}
				if (bFull)
					return i;
			}
		}
		return 0;
	}

	/**
	 * Writes the fields in the order deserialize reads them; the header checksum is computed after
	 * the body checksum byte is written, so it covers everything before it.
	 */
	public int serialize(ValueHolder<byte[]> buff)
	{
		// Exactly SIZE_HEDER bytes; every field written below has to fit, and in the same order
		// the constant counts them.
		buff.value = new byte[SIZE_HEDER];
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// header start
		buff.value[pos.value] = 1;
		pos.value++;

		// magic number
		for(int k = 0; k < Constants.m_nDefaultSyncPattern.length; k++)
		{
			buff.value[pos.value] = Constants.m_nDefaultSyncPattern[k];
			pos.value++;
		}

		// message length
		SerializationUtil.writeInt(buff.value, pos, m_nMsgLen);

		// op code
		SerializationUtil.writeInt(buff.value, pos, m_eOpCode.ordinal());

		// checksum body
		buff.value[pos.value] = m_bChecksumBody;
		pos.value++;

		// header checksum
		buff.value[pos.value] = getnChecksumHeader(buff.value, pos.value);
		pos.value++;

		// serializer
		return SerializationUtil.writeInt(buff.value, pos, m_eCustomSerializer.ordinal());
	}
}
