/*
 * Turns Message objects into JSON bytes and back with a Jackson ObjectMapper. connect builds the
 * mapper and must run before serialize or deserialize. close drops the mapper, after which those
 * calls hit a null mapper and return Constants.EC_ExceptionOccur from their catch blocks. Every
 * method reports failure as a return code and logs the throwable instead of throwing it.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts {@link Message} to byte form using {@link ObjectMapper}.
 */
public class JacksonSerializer extends Serializer
{
    private ObjectMapper m_mapper;
    
    /**
     * @see com.teltevo.net.Serializer#connect()
     */
    @Override
    public int connect()
    {
        int nRc = 0;
        try
        {
            //constructs objects and configures them, to look for fields of objects as well
            m_mapper = new ObjectMapper();
            // FIELD visibility ANY lets Jackson read and write fields of any access level, not
            // only public ones or accessors, so message fields map straight to JSON properties.
            m_mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        }
        catch(Throwable t)
        {
            nRc = Constants.EC_ExceptionOccur;
            m_logger.DebugPrint("ComJacksonSerializer", t);
        }
        return nRc;
    }

    /**
     * @see com.teltevo.net.Serializer#close()
     */
    @Override
    public int close()
    {
        int nRc = 0;
        try
        {
            m_mapper = null;
        }
        catch(Throwable t)
        {
            nRc = Constants.EC_ExceptionOccur;
            m_logger.DebugPrint("ComJacksonSerializer", t);
        }
        return nRc;    
    }

    /**
     * @see com.teltevo.net.Serializer#serialize(com.teltevo.message.Message, com.teltevo.ValueHolder)
     */
    @Override
    public int serialize(
            Message message,
            ValueHolder<byte[]> arBuffer)
    {
        try
        {
            int nRc = 0;
            if (message == null)
            {
                m_logger.DebugPrint("ComJacksonSerializer", "null message sent to WriteMessageAsBytes");
                // A null message gives 3 and leaves arBuffer untouched.
                nRc = 3;
            }
            else
            {
                arBuffer.value = m_mapper.writeValueAsBytes(message);
            }
            return nRc;
        }
        catch(Throwable t)
        {
            // The log identifies the failing message by its opcode description.
            String sMsg =  (message == null ? "NULL Message" : message.m_eOpCode.description);
            m_logger.DebugPrint("ComJacksonSerializer WriteMessageAsBytes, [" + sMsg + "]", t);
            return Constants.EC_ExceptionOccur;
        }
    }

    /**
     * @see com.teltevo.net.Serializer#deserialize(byte[], com.teltevo.ValueHolder)
     */
    @Override
    public int deserialize(
            byte[] arBuffer,
            ValueHolder<Message> message)
    {
        int nRc = 0;
        try
        {
            // Reads with Message as the target type. On failure, message.value keeps whatever it
            // held before.
            message.value =
                    m_mapper.readValue(arBuffer, Message.class);
        }
        catch(Throwable t)
        {
            nRc = Constants.EC_ExceptionOccur;
            m_logger.DebugPrint("ComJacksonSerializer ReadMessageFromBytes", t);
        }
        return nRc;
    }

    public JacksonSerializer(Debugger logger)
    {
        super(logger);
    }
}
