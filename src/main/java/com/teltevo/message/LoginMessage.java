/*
 * Answers a login with the customer and user IDs, an offline allowance, the current task, a
 * partner and the application type. checkValidity adds one rule on top of the base checks: an
 * application type of NOT_ACTIVATE turns the result into status 46.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.ApplicationType;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.teltevo.net.OpCode;

public class LoginMessage extends FromServerMessage
{
	public ApplicationType m_eApplicationType;
	public int m_nCustomerID;
	public Task m_cTask;
	public PartnerInfo m_cPartner;
	public int m_nUserID;
	public long m_dAllowBeOffline;

	public LoginMessage()
	{
		super(OpCode.OCS2C_ACTION_LOGIN);
		// -1 marks both IDs as unset; the task and partner start null and the offline allowance
		// starts at 0.
		m_nUserID = -1;
		m_nCustomerID = -1;
		m_cTask = null;
		m_cPartner = null;
	}

	public LoginMessage(int nCustomerID, int nUserID, long nAllowBeOffline, Task cTask, PartnerInfo cPartner, ApplicationType eApplicationType)
	{
		super(OpCode.OCS2C_ACTION_LOGIN);
		m_nUserID = nUserID;
		// The parameter nAllowBeOffline is stored in m_dAllowBeOffline, a long despite its prefix.
		m_dAllowBeOffline = nAllowBeOffline;
		m_nCustomerID = nCustomerID;
		m_cTask = cTask;
		m_cPartner = cPartner;
		m_eApplicationType = eApplicationType;
	}

	@Override
	public int checkValidity()
	{
		// The base status wins; only a passing message is then tested for NOT_ACTIVATE, so a null
		// application type from the default constructor is not rejected here.
		int nStatus = super.checkValidity();

		// application not activated
		if (nStatus == 0 && m_eApplicationType == ApplicationType.NOT_ACTIVATE)
			nStatus = 46;

		return nStatus;
	}
}
