/*
 * Defines the OCC2S_ACTION_PARTNER_SET_SLAVE request. Its only payload is a flag telling the
 * partner whether to become slave. The mode and correlation state are carried by StatefulMessage.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * {@link Message} to let a partner set the slave.
 */
public class PartnerSetSlaveMessage extends StatefulMessage
{
    /** Whether to become slave */
    public boolean m_bBecomeSlave;

    /**
     * Fixes the opcode and leaves m_bBecomeSlave false, so an instance can be built empty and have
     * its public field filled afterwards.
     */
    public PartnerSetSlaveMessage()
    {
        super(OpCode.OCC2S_ACTION_PARTNER_SET_SLAVE);
    }

    @JsonIgnore
    public PartnerSetSlaveMessage(
            AppMode appMode,
            CorrelationState correlationState,
            boolean bBecomeSlave)
    {
        super(OpCode.OCC2S_ACTION_PARTNER_SET_SLAVE, appMode, correlationState);
        m_bBecomeSlave = bBecomeSlave;
    }

    /**
     * @see com.teltevo.message.StatefulMessage#checkValidity()
     */
    @Override
    @JsonIgnore
    public int checkValidity()
    {
        // Adds no rule of its own, since either boolean value is acceptable.
        return super.checkValidity();
    }
}
