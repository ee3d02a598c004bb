/*
 * Base for messages received from the server, registered with Jackson as comMsgFromServerBase; its
 * opcode defaults to OC_NONE.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class FromServerMessage extends Message {
	
	public FromServerMessage() {
		super(OpCode.OC_NONE);
	}
	
	@JsonIgnore	
	public FromServerMessage(OpCode eOpCode)
	{
		super(eOpCode);
	}

	/**
	 * Returns 0 without reading byBuffer, moving the index or filling msOutMessages.
	 */
	@JsonIgnore
	public static int deserialize(byte[] byBuffer, ValueHolder<Integer> vhBufferIndex, FromServerMessage msOutMessages) {
		return 0;
	}

	@JsonIgnore
	public static int getSizeInByte() {
		return 0;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}

	/**
	 * Returns 0 without writing to byBuffer or moving the index.
	 */
	@JsonIgnore
	public int serialize(byte[] byBuffer, ValueHolder<Integer> vhBufferIndex) {
		return 0;
	}
}
