/*
 * Turns Message objects into bytes and back with Java's built-in object streams. connect and close
 * do nothing, since no state is kept between calls. deserialize restricts which classes the stream
 * may load: isMessageClass checks each class descriptor before it resolves, and any proxy class is
 * refused. A stream naming any other class therefore fails with Constants.EC_ExceptionOccur.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Converts {@link Message} to byte form using java built-in {@link ObjectInputStream} and
 * {@link ObjectOutputStream}.
 */
public class JavaSerializer extends Serializer
{
    /**
     * @see com.teltevo.net.Serializer#connect()
     */
    @Override
    public int connect()
    {
        return 0;
    }

    /**
     * @see com.teltevo.net.Serializer#close()
     */
    @Override
    public int close()
    {
        return 0;
    }

    /**
     * @see com.teltevo.net.Serializer#serialize(com.teltevo.message.Message,
     *      com.teltevo.ValueHolder)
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
                m_logger.DebugPrint("ComJavaSerializer", "null message sent to WriteMessageAsBytes");
                // A null message gives 3 and leaves arBuffer untouched.
                nRc = 3;
            }
            else
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(message);
                // Closing the stream flushes its buffered data into baos, so toByteArray receives
                // the complete object.
                oos.close();
                arBuffer.value = baos.toByteArray();
            }
            return nRc;
        }
        catch (Throwable t)
        {
            m_logger.DebugPrint("ComJavaSerializer", t);
            return Constants.EC_ExceptionOccur;
        }
    }

    /**
     * @see com.teltevo.net.Serializer#deserialize(byte[],
     *      com.teltevo.ValueHolder)
     */
    @Override
    public int deserialize(
            byte[] arBuffer,
            ValueHolder<Message> rMessageOut)
    {
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(arBuffer);
            ObjectInputStream ois = new ObjectInputStream(bais)
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    // Every class named in the stream, including field and array types, passes
                    // this check before it is loaded.
                    if (!isMessageClass(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in message");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
                {
                    // Dynamic proxy classes are refused outright, whatever interfaces they list.
                    throw new InvalidClassException("Proxy", "Unexpected class in message");
                }
            };
            // An object that passes the filter but is not a Message, such as a java.lang.String,
            // fails this cast and ends in EC_ExceptionOccur.
            Message message = (Message)ois.readObject();
            if (message == null)
            {
                // A stream holding a null object gives 21 and leaves rMessageOut unchanged.
                return 21;
            }
            rMessageOut.value = message;
            return 0;
        }
        catch (Throwable t)
        {
            m_logger.DebugPrint("ComJavaSerializer", t);
            return Constants.EC_ExceptionOccur;
        }
    }

    /**
     * @return whether the class may appear inside a serialized {@link Message}
     */
    private static boolean isMessageClass(String sName)
    {
        String sType = sName;
        boolean bArray = false;
        // Array descriptors start with one '[' per dimension, and all are stripped, so "[[I"
        // becomes "I".
        while (sType.startsWith("["))
        {
            sType = sType.substring(1);
            bArray = true;
        }
        if (bArray)
        {
            // A single remaining character is a primitive element code such as "I" or "B", which
            // is accepted.
            if (sType.length() == 1)
            {
                return true; // primitive array
            }
            if (sType.startsWith("L") && sType.endsWith(";"))
            {
                // An object array descriptor such as "[Lcom.teltevo.X;" becomes "com.teltevo.X",
                // so object arrays go through the same checks as their element type.
                sType = sType.substring(1, sType.length() - 1);
            }
        }
        if (sType.startsWith("com.teltevo."))
        {
            return true;
        }
        // Only the exact packages java.lang and java.util are accepted. "java.util.ArrayList"
        // passes, while "java.util.concurrent.ConcurrentHashMap" has package
        // "java.util.concurrent" and fails. A name with no dot gets an empty package and fails.
        int nDot = sType.lastIndexOf('.');
        String sPackage = (nDot < 0 ? "" : sType.substring(0, nDot));
        return sPackage.equals("java.lang") || sPackage.equals("java.util");
    }

    public JavaSerializer(Debugger logger)
    {
        super(logger);
    }
}
