/*
 * Carries one PartnerInfo under the check-partner-status opcode; checkValidity keeps the base
 * result and then rejects a missing partner.
 */
package com.teltevo.message;

import com.teltevo.f.session.PartnerInfo;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CheckPartnerStatusMessage extends FromServerMessage
{
	public PartnerInfo m_cPartner;

	public CheckPartnerStatusMessage()
	{
		super(OpCode.OCS2C_ACTION_CHECK_PARTNER_STATUS);
		// Starts null, so a message built with the no-argument constructor is invalid until a
		// partner is set.
		m_cPartner = null;
	}

	@JsonIgnore
	public CheckPartnerStatusMessage(PartnerInfo partner)
	{
		super(OpCode.OCS2C_ACTION_CHECK_PARTNER_STATUS);
		m_cPartner = partner;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		int nStatus = super.checkValidity();

		// A base failure is returned as is; only a passing message with a null partner is turned
		// into status 4.
		if (nStatus == 0 && m_cPartner == null)
			nStatus = 4;

		return nStatus;
	}
}
