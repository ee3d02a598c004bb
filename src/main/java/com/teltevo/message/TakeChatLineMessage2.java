/*
 * Delivers one chat line with a user ID under the take-chat-line opcode and adds no validity rule
 * of its own.
 */
package com.teltevo.message;

import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class TakeChatLineMessage2 extends FromServerMessage
{
	public int m_nUserID;
	public String m_tChatLine;

	public TakeChatLineMessage2()
	{
		super(OpCode.OCS2C_ACTION_TAKE_CHAT_LINE);
		// The user ID stays 0 and the line starts null.
		m_tChatLine = null;
	}

	@JsonIgnore
	public TakeChatLineMessage2(int nUserID, String tChatLine)
	{
		super(OpCode.OCS2C_ACTION_TAKE_CHAT_LINE);
		m_nUserID = nUserID;
		m_tChatLine = tChatLine;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// A null or empty chat line passes whenever the base checks pass.
		return super.checkValidity();
	}
}
