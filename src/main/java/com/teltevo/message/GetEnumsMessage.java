/*
 * Delivers three enum arrays to the client: pipe types, velocity attributes and velocity presets.
 * Each array can be null, and checkValidity adds nothing to the base checks, so an empty or partly
 * filled message still passes.
 */
package com.teltevo.message;

import com.teltevo.pipe.PipeType;
import com.teltevo.velocity.VelocityAttributes;
import com.teltevo.velocity.VelocityPreset;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetEnumsMessage extends FromServerMessage
{
	public PipeType[] m_aePipeType;
	public VelocityAttributes[] m_aeVelocityAttributes;
	public VelocityPreset[] m_aeVelocityPreset;

	public GetEnumsMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_ENUMS);
		// All three arrays start null; nothing later in this class fills them in.
		m_aePipeType = null;
		m_aeVelocityAttributes = null;
		m_aeVelocityPreset = null;
	}

	@JsonIgnore
	public GetEnumsMessage(PipeType[] aPipeType, VelocityAttributes[] aePipeVelocityAttributes, VelocityPreset[] aeVelocityPreset)
	{
		super(OpCode.OCS2C_ACTION_GET_ENUMS);
		m_aePipeType = aPipeType;
		m_aeVelocityAttributes = aePipeVelocityAttributes;
		m_aeVelocityPreset = aeVelocityPreset;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// No check that any array is present or non-empty; the result is whatever
		// FromServerMessage decides.
		return super.checkValidity();
	}
}
