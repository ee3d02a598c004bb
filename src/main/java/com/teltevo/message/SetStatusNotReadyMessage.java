/*
 * A request under opcode OCC2S_ACTION_SET_STATUS_NOT_READY with no payload of its own. The opcode,
 * together with the mode and correlation state held by StatefulMessage, carries its whole meaning.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * {@link Message} to set the status of the client to Not Ready.
 */
public class SetStatusNotReadyMessage extends StatefulMessage
{
    public SetStatusNotReadyMessage()
    {
        super(OpCode.OCC2S_ACTION_SET_STATUS_NOT_READY);
    }

    @JsonIgnore
    public SetStatusNotReadyMessage(
            AppMode appMode,
            CorrelationState correlationState)
    {
        super(OpCode.OCC2S_ACTION_SET_STATUS_NOT_READY, appMode, correlationState);
    }

    /**
     * @see com.teltevo.message.StatefulMessage#checkValidity()
     */
    @Override
    @JsonIgnore
    public int checkValidity()
    {
        // Nothing beyond the base check exists to validate, since the class adds no fields.
        return super.checkValidity();
    }
}
