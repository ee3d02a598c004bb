/*
 * Carries one PartnerInfo under the server-to-client accept-partner opcode. checkValidity runs the
 * base checks first and adds a single rule: a partner must be present.
 */
package com.teltevo.message;

import com.teltevo.f.session.PartnerInfo;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class AcceptPartnerMessage extends FromServerMessage
{
	/**
	 * Null after the no-argument constructor, so that message fails checkValidity until a partner
	 * is assigned.
	 */
	public PartnerInfo m_cPartner;

	public AcceptPartnerMessage()
	{
		super(OpCode.OCS2C_ACTION_ACCEPT_PARTNER);
		m_cPartner = null;
	}

	@JsonIgnore
	public AcceptPartnerMessage(PartnerInfo partner)
	{
		super(OpCode.OCS2C_ACTION_ACCEPT_PARTNER);
		m_cPartner = partner;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		int nStatus = super.checkValidity();

		// Only runs when the base checks passed, so a base failure code is returned unchanged;
		// otherwise a null partner gives status 4.
		if (nStatus == 0 && m_cPartner == null)
			nStatus = 4;

		return nStatus;
	}
}
