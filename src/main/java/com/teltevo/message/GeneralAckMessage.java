/*
 * Acknowledges a request by naming the opcode it answers and a response ID. Besides JSON it has a
 * binary form of two ints, the opcode's ordinal then the ID, which deserialize reads and serialize
 * writes. getCustomSerializer selects CustomSerializer.ACT for it.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GeneralAckMessage extends Message implements CustomMessage {

	public OpCode m_eResponseForOpCode = OpCode.OC_NONE;
	public int m_nResponseID = -1;

	public GeneralAckMessage() {
		super(OpCode.OC_GENERAL_ACTION_ACK);
	}

	@JsonIgnore
	public GeneralAckMessage(OpCode eRespondToOpCode, int nResponseID) {
		this();
		this.m_eResponseForOpCode = eRespondToOpCode;
		this.m_nResponseID = nResponseID;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}

	@JsonIgnore
	public static int deserialize(byte[] byBuffer, ValueHolder<Message> msOutMessages) {
		int nRet = 0;
		GeneralAckMessage msValue = new GeneralAckMessage();
		ValueHolder<Integer> vhBufferIndex = new ValueHolder<>(0);
		// The new message is handed out before parsing, so the caller receives it even when a
		// later step fails, with unread fields left at their defaults.
		msOutMessages.value = msValue;

		// Each later step runs only while nRet is still 0, so the first failure code is the one
		// returned; 3 marks a null buffer or an out-of-range ordinal.
		if (byBuffer == null) {
			nRet = 3;
		}
		ValueHolder<Integer> vhValue = new ValueHolder<>();
		if(nRet == 0)
			nRet = SerializationUtil.readInt(byBuffer, vhBufferIndex, vhValue);
		if (nRet == 0) {
			// Example: a read value of 5 selects OpCode.values()[5]; a negative value, or one at
			// least the enum's size, is rejected.
			if ((vhValue.value >= 0)
					&& (vhValue.value < com.teltevo.net.OpCode.values().length))
				msValue.m_eResponseForOpCode = com.teltevo.net.OpCode.values()[vhValue.value];
			else
				nRet = 3;
		}
		ValueHolder<Integer> vhResponseID = new ValueHolder<>();
		if (nRet == 0)
			nRet = SerializationUtil.readInt(byBuffer, vhBufferIndex, vhResponseID);
		if (nRet == 0)
			msValue.m_nResponseID = vhResponseID.value;

		return nRet;
	}

	@Override
	@JsonIgnore
	public int serialize(ValueHolder<byte[]> vhBufferToAppendTo) {
		// Replaces the holder's array with a new 8-byte one, sized for the two ints, and writes
		// from index 0.
		vhBufferToAppendTo.value = new byte[8];
		ValueHolder<Integer> vhBufferIndex = new ValueHolder<>(0);

		int nRet = SerializationUtil.writeInt(vhBufferToAppendTo.value, vhBufferIndex, m_eResponseForOpCode.ordinal());
		if (nRet == 0)
			nRet = SerializationUtil.writeInt(vhBufferToAppendTo.value, vhBufferIndex, m_nResponseID);

		return nRet;
	}

	@Override
	@JsonIgnore
	public CustomSerializer getCustomSerializer() {
		return CustomSerializer.ACT;
	}

}
