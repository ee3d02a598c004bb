/*
 * Returns a list of CustomVelocity for a user ID under the get-velocities opcode. No rule is added
 * beyond the base checks.
 */
package com.teltevo.message;

import com.teltevo.velocity.CustomVelocity;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class GetVelocitiesMessage extends FromServerMessage
{
	public List<CustomVelocity> m_cVelocities;
	/**
	 * Stays 0 unless the two-argument constructor sets it.
	 */
	public int m_nUserID;

	public GetVelocitiesMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_VELOCITIES);
	}

	@JsonIgnore
	public GetVelocitiesMessage(double something)
	{
		super(OpCode.OCS2C_ACTION_GET_VELOCITIES);
	}

	@JsonIgnore
	public GetVelocitiesMessage(int nUserID, List<CustomVelocity> velocities)
	{
		super(OpCode.OCS2C_ACTION_GET_VELOCITIES);
		m_nUserID = nUserID;
		// The list is stored by reference, not copied.
		m_cVelocities = velocities;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// Neither the list nor the user ID is checked, so a null list passes if the base checks
		// pass.
		return super.checkValidity();
	}
}
