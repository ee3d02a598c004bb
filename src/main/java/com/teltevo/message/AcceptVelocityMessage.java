/*
 * Carries one Velocity under the accept-velocity opcode and adds no validity rule of its own
 * beyond the base checks.
 */
package com.teltevo.message;

import com.teltevo.velocity.Velocity;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class AcceptVelocityMessage extends FromServerMessage
{
	public Velocity m_cVelocity;

	public AcceptVelocityMessage()
	{
		super(OpCode.OCS2C_ACTION_ACCEPT_VELOCITY);
	}

	@JsonIgnore
	public AcceptVelocityMessage(Velocity velocity)
	{
		// Chains to the no-argument constructor so the opcode is set in one place before the
		// velocity is stored.
		this();
		m_cVelocity = velocity;
	}


	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// No null check here, so a message with no velocity still passes if the base checks do.
		return super.checkValidity();
	}
}
