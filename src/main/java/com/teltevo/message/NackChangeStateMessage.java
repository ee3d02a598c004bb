/*
 * Rejection reply that also carries an AppMode and a CorrelationState for the client's state
 * change, along with the user, the refused opcode and the NackCode reason. The no-arg constructor,
 * which Jackson uses, starts from user -1, NOT_LOGGED_IN, NOT_IN_CORRELATION, OC_NONE and NackOK.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class NackChangeStateMessage extends Message {

	public int m_nUserID = -1;
	public AppMode m_eClintMainStateToChange = AppMode.NOT_LOGGED_IN;
	public CorrelationState m_eClientCorrelationStateToChange = CorrelationState.NOT_IN_CORRELATION;
	public OpCode m_eResponseForOpCode = OpCode.OC_NONE;
	public NackCode m_eNackReason = NackCode.NackOK;

	public NackChangeStateMessage() {
		super(OpCode.OC_GENERAL_ACTION_NACK_CHANGE_STATE);
	}

	@JsonIgnore
	public NackChangeStateMessage(int nUserID, AppMode eClintMainStateToChange,
			CorrelationState eClientCorrelationStateToChange, OpCode eOpCode, NackCode eNackReason) {
		super(OpCode.OC_GENERAL_ACTION_NACK_CHANGE_STATE);
		m_nUserID = nUserID;
		m_eClintMainStateToChange = eClintMainStateToChange;
		m_eClientCorrelationStateToChange = eClientCorrelationStateToChange;
		m_eResponseForOpCode = eOpCode;
		m_eNackReason = eNackReason;
	}

	@Override
	@JsonIgnore
	public int checkValidity() {
		return super.checkValidity();
	}
}
