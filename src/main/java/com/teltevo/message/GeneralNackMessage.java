/*
 * Rejection reply that names the user, the opcode of the refused request and the NackCode reason.
 * The no-arg constructor starts from -1, OC_NONE and NackOK, which JSON fields then overwrite.
 */
package com.teltevo.message;

import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GeneralNackMessage extends Message {

	public int m_nUserID = -1;
	public OpCode m_eResponseForOpCode = OpCode.OC_NONE;
	public NackCode m_eNackReason = NackCode.NackOK;
	
	public GeneralNackMessage()
	{
		super(OpCode.OC_GENERAL_ACTION_NACK);
	}

	@JsonIgnore
	public GeneralNackMessage(int nUserID, OpCode eRespondToOpCode, NackCode eNackReason) 
	{
		super(OpCode.OC_GENERAL_ACTION_NACK);
		m_nUserID = nUserID;
		m_eResponseForOpCode = eRespondToOpCode;
		m_eNackReason = eNackReason;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
	
}
