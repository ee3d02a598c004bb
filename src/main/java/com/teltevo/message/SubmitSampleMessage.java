/*
 * Client request that submits a sample under a task name, along with the sender's AppMode and
 * CorrelationState.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.Sample;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SubmitSampleMessage extends StatefulMessage {

	public Sample m_cSample = null;
	public String m_tTaskName;

	public SubmitSampleMessage() {
		super(OpCode.OCC2S_ACTION_SUBMIT_SAMPLE);
	}

	@JsonIgnore
	public SubmitSampleMessage(AppMode eMainState, CorrelationState eCorrelationState, Sample mSample, String tTaskName) {
		super(OpCode.OCC2S_ACTION_SUBMIT_SAMPLE, eMainState, eCorrelationState);
		// Stores what cloneSample returns rather than mSample itself, then adds mSample's dirty
		// blobs to that result; a null mSample throws NullPointerException.
		m_cSample = mSample.cloneSample();
		m_cSample.AddBlobs(mSample.getDirtyBlobs());
		m_tTaskName = tTaskName;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
