/*
 * Client request to change a stored sample under the OCC2S_ACTION_UPDATE_SAMPLE opcode. It carries
 * a SampleChangeRequest along with the sender's AppMode and CorrelationState.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.log.SampleChangeRequest;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class UpdateSampleMessage extends StatefulMessage {

	public SampleChangeRequest m_cUpdateSampleDetiels;

	public UpdateSampleMessage() {
		super(OpCode.OCC2S_ACTION_UPDATE_SAMPLE);
	}

	@JsonIgnore
	public UpdateSampleMessage(AppMode eMainState, CorrelationState eCorrelationState,
			SampleChangeRequest mUpdateSample) {
		super(OpCode.OCC2S_ACTION_UPDATE_SAMPLE, eMainState, eCorrelationState);
		// Stores the given request reference as it is; a null argument leaves the field null.
		m_cUpdateSampleDetiels = mUpdateSample;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
