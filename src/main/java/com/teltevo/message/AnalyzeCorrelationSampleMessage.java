/*
 * Carries a CorrelationSample to analyze, together with the application mode and correlation state
 * that StatefulMessage holds. It is tagged with the analyze-correlation-sample opcode, and
 * validity is left entirely to the base class.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnalyzeCorrelationSampleMessage extends StatefulMessage
{
	public CorrelationSample m_cAnalyzeDetails;

	public AnalyzeCorrelationSampleMessage()
	{
		// The default is idle mode, not in correlation and no sample details, all routed through
		// the full constructor so the opcode is set once.
		this(AppMode.IDLE, CorrelationState.NOT_IN_CORRELATION, null);
	}

	@JsonIgnore
	public AnalyzeCorrelationSampleMessage(AppMode appMode, CorrelationState correlationState, CorrelationSample analyzeDetails)
	{
		super(OpCode.OCC2S_ACTION_ANALYZE_CORRELATION_SAMPLE, appMode, correlationState);
		m_cAnalyzeDetails = analyzeDetails;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// m_cAnalyzeDetails is not checked, so a null sample passes whenever the StatefulMessage
		// checks pass.
		return super.checkValidity();
	}
}
