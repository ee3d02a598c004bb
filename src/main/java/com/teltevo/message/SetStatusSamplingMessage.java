/*
 * Client request to set its status to sampling under the OCC2S_ACTION_SET_STATUS_SAMPLING opcode.
 * It adds no fields and passes the AppMode and CorrelationState on to StatefulMessage.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SetStatusSamplingMessage extends StatefulMessage {

	public SetStatusSamplingMessage() {
		super(OpCode.OCC2S_ACTION_SET_STATUS_SAMPLING);
	}

	@JsonIgnore
	public SetStatusSamplingMessage(AppMode eMainState, CorrelationState eCorrelationState) {
		super(OpCode.OCC2S_ACTION_SET_STATUS_SAMPLING, eMainState, eCorrelationState);
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
