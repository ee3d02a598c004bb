/*
 * Carries a wav file's bytes and an associated number, and implements CustomMessage so it has its
 * own binary layout instead of generic serialization. serialize writes the StatefulMessage fields,
 * then the number as four big-endian bytes, then a four-byte length followed by the file bytes.
 * deserialize reads the same fields back in that order, using one shared offset. Each step runs
 * only while the code so far is 0, so the first failure is the one returned.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SendWaveFileMessage extends StatefulMessage implements CustomMessage
{
    /** 
     * Wav file contents. "null" mean not set, so this is an error.
     * */ 
    public byte[] m_cWavFile = null;
    
    /**
     * Number associated with this wav file 
     * */
    public int m_nNmber = -1;

    public SendWaveFileMessage()
    {
        super(OpCode.OCC2S_ACTION_SEND_WAVE_FILE);
    }

    @JsonIgnore
    public SendWaveFileMessage(
            AppMode appMode,
            CorrelationState correlationState,
            byte[] cWavFile,
            int nNumber)
    {
        super(OpCode.OCC2S_ACTION_SEND_WAVE_FILE, appMode, correlationState);
        m_cWavFile = cWavFile;
        m_nNmber = nNumber;
    }

    /**
     * @see com.teltevo.message.StatefulMessage#checkValidity()
     */
    @Override
    @JsonIgnore public int checkValidity()
    {
        // Base checks run first, and the missing-file code 4 is set only when they passed, so a
        // base error code is never overwritten.
        int nRc = super.checkValidity();
        if (nRc == 0)
        if (m_cWavFile == null)
        {
            nRc = 4;
        }
        return nRc;
    }
    
    @JsonIgnore
    public static int deserialize (
            byte[] arBuffer,
            ValueHolder<Message> rMessage)
    {
        int nRc = 0;
        SendWaveFileMessage message = new SendWaveFileMessage();
        ValueHolder<Integer> rOffset = new ValueHolder<Integer>(0);
        
        if (arBuffer == null) 
        {
            // A null buffer returns 3 and skips every later read.
            nRc = 3;
        }
        if (nRc == 0)
        {
            // Advances rOffset past the StatefulMessage fields, so the reads below start at the
            // number.
            nRc = StatefulMessage.deserialize(arBuffer, rOffset, message);
        }
        
        ValueHolder<Integer> rInt = new ValueHolder<Integer>();
        if (nRc == 0)
        {
            nRc = SerializationUtil.readInt(arBuffer, rOffset, rInt);
        }
        if (nRc == 0)
        {
            message.m_nNmber = rInt.value;
        }

        ValueHolder<byte[]> rbytes = new ValueHolder<byte[]>();
        if (nRc == 0)
        {
            // readBytes consumes the length prefix. A length of -1 gives a null file, and a length
            // larger than the bytes left gives 3.
            nRc = SerializationUtil.readBytes(arBuffer, rOffset, rbytes);
        }
        if (nRc == 0)
        {
            message.m_cWavFile = rbytes.value;
        }
        if (nRc == 0)
        {
            // rMessage is set only when every read succeeded, so a caller never receives a
            // half-filled message.
            rMessage.value=message;
        }
        return nRc;
    }

    @JsonIgnore
    @Override
    public CustomSerializer getCustomSerializer()
    {
        // ComConnector copies this value into the message header, marking the body as encoded by
        // this class's own layout.
        return CustomSerializer.SEND_WAVE_FILE;
    }
    
    @JsonIgnore
    @Override
    public int serialize(ValueHolder<byte[]> arBuffer)
    {
        // Init buffer
        arBuffer.value = new byte[
                StatefulMessage.getSizeInByte()
                + 4 + 4 //m_nNmber and m_cWavFile length
                + m_cWavFile.length ]; //m_cWavFile
        // The buffer allocated above is sized exactly: base size plus 4 for the number, 4 for the
        // length, plus the file itself. For example, a 1000-byte file needs base size + 1008
        // bytes.
        ValueHolder<Integer> rOffset = new ValueHolder<Integer>(0);
        int nRc = super.serialize(arBuffer.value, rOffset);

        if (nRc == 0)
        {
            nRc = SerializationUtil.writeInt(arBuffer.value, rOffset, m_nNmber);
        }
        if (nRc == 0)
        {
            nRc = SerializationUtil.writeBytes(arBuffer.value, rOffset, m_cWavFile);
        }

        return nRc;
    }
}
