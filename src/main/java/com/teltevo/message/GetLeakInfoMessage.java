/*
 * Carries a CorrelationRecord under the get-leak-info opcode; checkValidity rejects a message
 * whose record is missing.
 */
package com.teltevo.message;

import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetLeakInfoMessage extends FromServerMessage
{
	public CorrelationRecord m_cCorrelationDetails;

	public GetLeakInfoMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_LEAK_INFO);

		// Null by default, so this message stays invalid until a record is assigned.
		m_cCorrelationDetails = null;
	}

	@JsonIgnore
	public GetLeakInfoMessage(CorrelationRecord cCorrelationDetails)
	{
		super(OpCode.OCS2C_ACTION_GET_LEAK_INFO);

		m_cCorrelationDetails = cCorrelationDetails;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		int nStatus = super.checkValidity();

		// The base result takes priority; only a message that passed the base checks but has no
		// record gets status 4.
		if (nStatus == 0 && m_cCorrelationDetails == null)
			nStatus = 4;

		return nStatus;
	}
}
