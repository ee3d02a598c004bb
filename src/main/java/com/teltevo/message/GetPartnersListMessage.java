/*
 * Sends a list of PartnerInfo under the get-partners-list opcode. An absent list is not rejected,
 * so validity rests on the base checks alone.
 */
package com.teltevo.message;

import com.teltevo.f.session.PartnerInfo;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

public class GetPartnersListMessage extends FromServerMessage
{
	public ArrayList<PartnerInfo> m_lPartners;

	public GetPartnersListMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_PARTNERS_LIST);
		// Null rather than an empty list; readers must handle both.
		m_lPartners = null;
	}

	@JsonIgnore
	public GetPartnersListMessage(ArrayList<PartnerInfo> partners)
	{
		super(OpCode.OCS2C_ACTION_GET_PARTNERS_LIST);
		m_lPartners = partners;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// No null or empty check on m_lPartners, so both a null list and an empty list pass when
		// the base checks pass.
		int nStatus = super.checkValidity();

		return nStatus;
	}
}
