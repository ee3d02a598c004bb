/*
 * Asks to set the partner given by m_nPartnerID, under opcode OCC2S_ACTION_SET_PARTNER. The id
 * stays -1 when the no-argument constructor is used and nothing assigns it.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * {@link Message} to set partner.
 */
public class SetPartnerMessage extends StatefulMessage
{
    /** The ID of the partner */
    public int m_nPartnerID = -1;

    public SetPartnerMessage()
    {
        super(OpCode.OCC2S_ACTION_SET_PARTNER);
    }

    @JsonIgnore
    public SetPartnerMessage(
            AppMode appMode,
            CorrelationState correlationState,
            int nPartnerID)
    {
        super(OpCode.OCC2S_ACTION_SET_PARTNER, appMode, correlationState);
        m_nPartnerID = nPartnerID;
    }

    /**
     * @see com.teltevo.message.StatefulMessage#checkValidity()
     */
    @Override
    @JsonIgnore
    public int checkValidity()
    {
        // m_nPartnerID is not checked, so -1 passes here whenever the base check does.
        return super.checkValidity();
    }
}
