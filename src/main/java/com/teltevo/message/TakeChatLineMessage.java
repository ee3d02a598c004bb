/*
 * Carries one chat line from the client together with its AppMode and CorrelationState.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class TakeChatLineMessage extends StatefulMessage {

	public String m_tChatLine = null;

	/**
	 * Unlike the other no-arg constructors here, this one also fills the states, with IDLE and
	 * NOT_IN_CORRELATION, and leaves the line null.
	 */
	public TakeChatLineMessage() {
		this(AppMode.IDLE, CorrelationState.NOT_IN_CORRELATION, null);
	}

	@JsonIgnore
	public TakeChatLineMessage(AppMode eMainState, CorrelationState eCorrelationState, String tChatLine) {
		super(OpCode.OCC2S_ACTION_TAKE_CHAT_LINE, eMainState, eCorrelationState);
		m_tChatLine = tChatLine;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
