/*
 * Delivers a task's SampleList together with a last-update value under the send-task-details
 * opcode. No rule is added beyond the base checks.
 */
package com.teltevo.message;

import com.teltevo.f.session.SampleList;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SendTaskDetailsMessage extends FromServerMessage
{
	public SampleList m_cSamples;
	public long m_nLastUpdateTaskDetails;

	public SendTaskDetailsMessage()
	{
		super(OpCode.OCS2C_ACTION_SEND_TASK_DETAILS);
		// 0 serves as the default last-update value, and the samples start null.
		m_nLastUpdateTaskDetails = 0;
		m_cSamples = null;
	}

	@JsonIgnore
	public SendTaskDetailsMessage(SampleList cSamples, long nLastUpdateTaskDetails)
	{
		super(OpCode.OCS2C_ACTION_SEND_TASK_DETAILS);
		m_nLastUpdateTaskDetails = nLastUpdateTaskDetails;
		// The list is stored by reference, not copied.
		m_cSamples = cSamples;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// A null sample list is accepted; only the base checks apply.
		return super.checkValidity();
	}
}
