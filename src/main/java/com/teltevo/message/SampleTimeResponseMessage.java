/*
 * Acknowledges a request with the opcode it answers, the request's message ID and a sample time,
 * using its own 16-byte binary format. serialize writes the opcode ordinal, the response ID and
 * the sample time in that order, and deserialize reads them back in the same order through one
 * position holder. Unlike GetTasksMessage, the format has no base-message fields.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SampleTimeResponseMessage extends GeneralAckMessage implements CustomMessage
{
	public long m_nSampleTime;

	public SampleTimeResponseMessage()
	{
		// -1 marks the sample time as not yet known.
		this.m_nSampleTime = -1;
	}

	@JsonIgnore
	public SampleTimeResponseMessage(OpCode eResponseFor, int nMessageId, long nSampleTime)
	{
		super(eResponseFor, nMessageId);
		m_nSampleTime = nSampleTime;
	}

	@JsonIgnore
	public static int deserialize(byte[] buff, ValueHolder<Message> message)
	{
		int nStatus = 0;
		SampleTimeResponseMessage cStm = new SampleTimeResponseMessage();
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// Handed to the caller before parsing starts, so on a failed status message.value holds a
		// partly filled object.
		message.value = cStm;

		if (buff == null)
			nStatus = 3;

		ValueHolder<Integer> responseFor = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, responseFor);
		if (nStatus == 0)
		{
			// An out-of-range opcode ordinal gives status 3, and the remaining fields are then
			// skipped.
			if (responseFor.value < 0 || responseFor.value >= OpCode.values().length)
				nStatus = 3;
		}
		if (nStatus == 0)
			cStm.m_eResponseForOpCode = OpCode.values()[responseFor.value];

		ValueHolder<Integer> messageId = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, messageId);
		if (nStatus == 0)
			cStm.m_nResponseID = messageId.value;

		ValueHolder<Long> sampleTime = new ValueHolder<Long>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readLong(buff, pos, sampleTime);
		if (nStatus == 0)
			cStm.m_nSampleTime = sampleTime.value;

		return nStatus;
	}

	@JsonIgnore
	@Override
	public CustomSerializer getCustomSerializer()
	{
		// Selects the SAMPLE_ACT custom format so the transport calls this class's serialize and
		// deserialize instead of the default path.
		return CustomSerializer.SAMPLE_ACT;
	}

	@JsonIgnore
	@Override
	public int serialize(ValueHolder<byte[]> buff)
	{
		int nStatus = 0;

		// Two 4-byte ints and one 8-byte long, 16 bytes in all; adding a field means growing this
		// size and updating deserialize to match.
		buff.value = new byte[2*4+8];
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// The opcode goes out as its ordinal, which deserialize turns back into an OpCode by
		// index.
		nStatus = SerializationUtil.writeInt(buff.value, pos, m_eResponseForOpCode.ordinal());
		if (nStatus == 0)
			nStatus = SerializationUtil.writeInt(buff.value, pos, m_nResponseID);
		if (nStatus == 0)
			nStatus = SerializationUtil.writeLong(buff.value, pos, m_nSampleTime);

		return nStatus;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		return super.checkValidity();
	}
}
