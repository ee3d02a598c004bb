/*
 * Carries an array of Project objects under the got-fixed-projects opcode and relies on the base
 * checks alone for validity.
 */
package com.teltevo.message;

import com.teltevo.f.model.Project;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GotFixedProjectsMessage extends FromServerMessage
{
	public Project[] m_cProjectsNames;

	public GotFixedProjectsMessage()
	{
		// The array is left null; only the other constructor fills it.
		super(OpCode.OCS2C_ACTION_GOT_FIXED_PROJECTS);
	}

	@JsonIgnore
	public GotFixedProjectsMessage(Project[] cProjectsNames)
	{
		super(OpCode.OCS2C_ACTION_GOT_FIXED_PROJECTS);
		// Stored by reference, so later changes to the caller's array show in the message.
		m_cProjectsNames = cProjectsNames;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// A null or empty array is accepted.
		return super.checkValidity();
	}
}
