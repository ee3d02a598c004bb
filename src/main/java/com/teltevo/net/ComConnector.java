/*
 * Sends and receives Message objects over a PacketConnection built from the logger, keep-open flag
 * and reset callback. send connects, validates and serializes the body, then builds a header with
 * length, opcode, body checksum and optional custom serializer. It hands both byte arrays to a
 * background thread that writes the header, then the body. Because that write is asynchronous,
 * send returns 0 once the thread starts; a write failure surfaces on the following send through
 * lastNRc, which close clears. readMessage and hasData delegate to the connection.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;
import com.teltevo.message.MessageHeader;

import java.util.Random;

/** 
 * Initiate a connection between client and server
 * Safe method to send/receive.
 * */
public class ComConnector implements ConnectionApi
{
    /** Keep logger locally */
    private Debugger logger;

    /** initiate a connection between client and server */
    private PacketConnection connection;

    /** corruption logic */
    private boolean corruptEnabled = false;
    /**
     * Random source and odds for the corruption step in send. With corruptChance 5, each pass of
     * that loop continues with a one-in-five chance.
     */
    private Random random = new Random();
    private int corruptChance = 5;

    private boolean unused = false;

    private ResetCallback listener;

    /** Thread running the send */
    private Thread sendThread = null;

    /** Result of sending the last message */
    private ValueHolder<Integer> lastNRc = new ValueHolder<Integer>(0);

    /** Lock used by "send" and "close" */
    private final Object sendLock = new Object();

    @Override
    public int disconnect()
    {
        logger.DebugPrint("remove me", "Disconnect");
        // Tears down the underlying socket and stream through the connection and returns its code.
        return connection.killSocketAndStream();
    }

    @Override
    public int send(Message message)
    {
        int nRc = 0;
        try
        {
            final ValueHolder<byte[]> headerHolder = new ValueHolder<byte[]>();
            final ValueHolder<byte[]> messageBodyHolder = new ValueHolder<byte[]>();
            // connect runs on every send. A non-zero code is logged and returned without
            // serializing anything.
            nRc = connection.connect();
            
            if (nRc != 0)
            {
                logger.DebugPrint("ComConnector.SendMessage", "fail to get socket. nRc=" + nRc);
            }
            else
            {
                MessageHeader header = new MessageHeader();
                
                // Serialize message and header
                if (nRc == 0)
                {
                    nRc = message.checkValidity();
                }
                if (nRc == 0)
                {
                    // Custom messages record their serializer in the header; other messages leave
                    // the header's default value.
                    if (message instanceof CustomMessage)
                    {
                        header.m_eCustomSerializer = ((CustomMessage)message).getCustomSerializer();
                    }
                    nRc = connection.serializeMessage(message, messageBodyHolder);
                }
                if (nRc == 0)
                {
                    header.m_nMsgLen = messageBodyHolder.value.length;
                    header.m_eOpCode = message.m_eOpCode;
                    // The checksum is computed over the body bytes and their length, alongside
                    // m_nMsgLen, so the receiver can compare it with the body it reads.
                    header.m_bChecksumBody = 
                            MessageHeader.getnChecksumHeader(messageBodyHolder.value, messageBodyHolder.value.length);
                    if (nRc == 0)
                    {
                        nRc = header.serialize(headerHolder);
                    }
                }

                // Corrupt  
                if ((nRc == 0) && (corruptEnabled))
                {
                    // Runs only when corruptEnabled is true. Each pass repeats with chance
                    // 1/corruptChance, and half the passes XOR one random byte while the rest set
                    // nRc to 7. The index spans both arrays together: with a 20-byte header and a
                    // 100-byte body, index 35 hits body byte 15. XOR values range from 0 to 126,
                    // so 0 leaves the byte unchanged.
                    while (random.nextInt(corruptChance) == 0)
                    {
                        if (random.nextInt(2) == 0)
                        {
                            // Modify header or message body
                            int nIndex = random.nextInt(headerHolder.value.length + messageBodyHolder.value.length);
                            if (nIndex < headerHolder.value.length)
                            {
                                headerHolder.value[nIndex] ^= (byte)random.nextInt(127);
                            }
                            else if (nIndex < headerHolder.value.length + messageBodyHolder.value.length)
                            {
                                messageBodyHolder.value[nIndex - headerHolder.value.length] ^= (byte)random.nextInt(127);
                            }
                        }
                        else
                        {
                            nRc = 7;
                        }
                    }
                }
                
                // Protect the thread
                if ((nRc == 0) && sendThread != null)
                {
                    // Early rejection with 12 while an earlier write thread is still running. The
                    // check is repeated under sendLock below, because sendThread can change
                    // between the two checks.
                    nRc = 12;
                    logger.DebugPrint("Send message", "@@@@@ Send message already inside send, send aborted");
                }

                // A failure stored by the previous background write is returned now, exactly once,
                // and cleared. The current message is not sent, and the next send starts fresh.
                if ((nRc == 0) && (lastNRc.value != 0))
                {
                    nRc = lastNRc.value;
                    lastNRc.value = 0;
                    logger.DebugPrint("SendMessage", "Got bad nRc from the previous Send. nRc = " + nRc);
                }
                if (nRc == 0)
                {
                    // Send in the Com Thread 
                    synchronized (sendLock)
                    {
                        // Checked again while holding sendLock. Returning here skips the failure
                        // log below.
                        if (sendThread != null)
                        {
                            logger.DebugPrint("Send message", "@@@@@ Send message already inside send, send aborted");
                            return 12;
                        }
                        lastNRc.value = 0;
                        sendThread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                // The thread blocks on sendLock until send leaves its synchronized
                                // block, so writing starts only after sendThread has been
                                // assigned.
                                synchronized (sendLock)
                                {
                                    try
                                    {
                                        super.run();
                                        // The header goes out before the body. If the header write
                                        // fails, the body is skipped and the error stays in
                                        // lastNRc for the next send.
                                        if (lastNRc.value == 0)
                                        {
                                            lastNRc.value = connection.sendPacket(headerHolder.value); 
                                            if (lastNRc.value != 0)
                                            {
                                                logger.DebugPrint("ComConnector.SendMessage", "ComThread: @@@@ Send Header return error " + lastNRc.value);
                                            }
                                        }
                                        if (lastNRc.value == 0)
                                        {
                                            lastNRc.value = connection.sendPacket(messageBodyHolder.value); 
                                            if (lastNRc.value != 0)
                                            {
                                                logger.DebugPrint("ComConnector.SendMessage", "ComThread: @@@@ Send message return error " + lastNRc.value);
                                            }
                                        }
                                    }
                                    catch (Throwable e)
                                    {
                                        // A throwable is only logged, and lastNRc keeps the value
                                        // it already had.
                                        logger.DebugPrint("ComConnector thread: Send message Thread Exception @@@@@@@", e);
                                    }
                                    finally
                                    {
                                        // Clearing sendThread in finally, still under sendLock,
                                        // lets the next send proceed after both success and
                                        // failure.
                                        sendThread = null;
                                    }
                                }
                            }
                        };
                        
                        // start returns immediately, so nRc stays 0 here even if the write later
                        // fails.
                        sendThread.start();
                    }
                }

                if (nRc != 0)
                {
                    logger.DebugPrint(
                            "SendMessage",
                            "Fail send message " + message.m_eOpCode.description + " with nRc = " + nRc);
                }                
            }
        }
        catch (final Throwable e)
        {
            // Any throwable while preparing the send is turned into EC_ExceptionOccur instead of
            // propagating to the caller.
            nRc = Constants.EC_ExceptionOccur;
            logger.DebugPrint("SendMessage", e);
        }
        return nRc;       
    }

    @Override
    public int hasData(ValueHolder<Boolean> isMsgAvilable)
    {
        return connection.readIsHaveData(isMsgAvilable);
    }

    @Override
    public int close()
    {
        int nRc = 0;
        try
        {
            // Reset previous connection nRc, so we will not get invalid error in the next Send.
            synchronized (sendLock)
            {
                // Taken under sendLock, so close waits for a running write to finish before
                // clearing the code that write stored.
                lastNRc.value = 0;
            }
        }
        catch (final Throwable e)
        {
            nRc = Constants.EC_ExceptionOccur;
            logger.DebugPrint("cleanPreviousNRc", e);
        }
        return nRc;
    }

    @Override
    public int readMessage(ValueHolder<Message> response)
    {
        int nRc = 0;
        try
        {
            // If not have a message inside, check whether can read new one
            if (!connection.hasMessage())
            {
                // We do not have a 'read-ahead' message, try to read the next from the network
                nRc = connection.getPacket();
            }
            // Decide how to decode the message 
            if (nRc == 0)
            {
                // Decodes either the message already held by the connection or the packet just
                // fetched. A non-zero code from getPacket skips this step.
                nRc = connection.readMessageBody(response);
            }
        }
        catch (Throwable e)
        {
            nRc = Constants.EC_ExceptionOccur;
            logger.DebugPrint("ReadMessage", e);
        }
        return nRc;
    }

    public ComConnector(Debugger logger, boolean bKeepSocketOpen, ResetCallback listener)
    {
        this.logger = logger;
        // Each connector owns one PacketConnection, and the same listener is kept both there and
        // in the local field.
        this.connection = new PacketConnection(logger, bKeepSocketOpen, listener);
        this.listener = listener;
    }
}
