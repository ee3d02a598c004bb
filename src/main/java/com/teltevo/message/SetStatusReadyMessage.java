/*
 * Client request to set its status to ready. It passes the sender's AppMode and CorrelationState
 * on to StatefulMessage and adds a GPS time value.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SetStatusReadyMessage extends StatefulMessage {
	/**
	 * Stays 0 after the no-arg constructor until Jackson fills it from JSON.
	 */
	public long m_lGPSTime;
	

	public SetStatusReadyMessage() {
		super(OpCode.OCC2S_ACTION_SET_STATUS_READY);
	}

	@JsonIgnore
	public SetStatusReadyMessage(AppMode eMainState, CorrelationState eCorrelationState, long lGPSTime) {
		super(OpCode.OCC2S_ACTION_SET_STATUS_READY, eMainState, eCorrelationState);
		m_lGPSTime = lGPSTime;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
