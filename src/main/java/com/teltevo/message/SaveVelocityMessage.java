/*
 * Carries a named velocity value and the sample id it belongs to, under opcode
 * OCS2C_ACTION_SAVE_VELOCITY. StatefulMessage keeps the mode and correlation state. The fields are
 * public and are set either by the full constructor or directly after the no-argument one.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * {@link Message} to save the velocity value.
 */
public class SaveVelocityMessage extends StatefulMessage
{
    /** Variable name */
    public String m_tName;

    /** Velocity value */
    public double m_nValue;

    /** The sample id of the velocity value */
    public int m_nSampleId;

    public SaveVelocityMessage()
    {
        super(OpCode.OCS2C_ACTION_SAVE_VELOCITY);
    }

    @JsonIgnore
    public SaveVelocityMessage(
            AppMode appMode,
            CorrelationState correlationState,
            String tName,
            double nValue,
            int nSampleId)
    {
        super(OpCode.OCS2C_ACTION_SAVE_VELOCITY, appMode, correlationState);
        m_tName = tName;
        m_nValue = nValue;
        m_nSampleId = nSampleId;
    }

    /**
     * @see com.teltevo.message.StatefulMessage#checkValidity()
     */
    @Override
    @JsonIgnore
    public int checkValidity()
    {
        // Adds no extra rule: a null m_tName or any m_nValue passes whenever the base check does.
        return super.checkValidity();
    }
}
