/*
 * Reports a sample time, a server-to-client time difference and a partner under the
 * get-sample-time opcode. A negative sample time marks the value as unset, and checkValidity
 * rejects it.
 */
package com.teltevo.message;

import com.teltevo.f.session.PartnerInfo;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetSampleTimeMessage extends FromServerMessage
{
	public long m_nSampleTime;
	public PartnerInfo m_cPartner;
	public long m_nServerClientTimeDiff;

	public GetSampleTimeMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_SAMPLE_TIME);
		// -1 serves as the unset marker, so a default-built message fails checkValidity with
		// status 4 until a real time is stored; m_nServerClientTimeDiff stays 0.
		m_nSampleTime = -1;
		m_cPartner = null;
	}

	@JsonIgnore
	public GetSampleTimeMessage(long nSampleTime, long nServerClientTimeDiff, PartnerInfo cPartner)
	{
		super(OpCode.OCS2C_ACTION_GET_SAMPLE_TIME);
		m_nSampleTime = nSampleTime;
		m_nServerClientTimeDiff = nServerClientTimeDiff;
		m_cPartner = cPartner;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		int nStatus = super.checkValidity();

		// Any negative time counts as unset, not just -1; zero is accepted. The partner is not
		// checked.
		if (nStatus == 0 && m_nSampleTime < 0)
			nStatus = 4;

		return nStatus;
	}
}
