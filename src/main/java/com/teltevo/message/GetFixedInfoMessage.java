/*
 * Returns a Zone together with two long coordinates under the get-fixed-info opcode. There is no
 * extra validity rule, so a null zone passes the base checks.
 */
package com.teltevo.message;

import com.teltevo.f.model.Zone;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetFixedInfoMessage extends FromServerMessage
{
	public Zone m_cFixedInfo;
	public long m_nX;
	public long m_nY;

	public GetFixedInfoMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_FIXED_INFO);
		// m_nX and m_nY keep their default of 0 here; only the four-argument constructor sets
		// them.
		m_cFixedInfo = null;
	}

	@JsonIgnore
	public GetFixedInfoMessage(int nID, Zone cFixedInfo, long nX, long nY)
	{
		super(OpCode.OCS2C_ACTION_GET_FIXED_INFO);
		m_cFixedInfo = cFixedInfo;
		m_nX = nX;
		m_nY = nY;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// The zone is not checked for null, unlike the partner and leak-info messages, which
		// reject missing content with status 4.
		return super.checkValidity();
	}
}
