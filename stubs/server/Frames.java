/*
 * Stand-in for the back-end server (stubs/server): reads and writes the app's frames with the
 * project's own protocol classes (MessageHeader, CustomSerializer, JacksonSerializer).
 */
package server;

import com.teltevo.ValueHolder;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;
import com.teltevo.message.MessageHeader;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.JacksonSerializer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Frames
{
    private final JacksonSerializer m_cJackson;

    public Frames(Debugger logger)
    {
        m_cJackson = new JacksonSerializer(logger);
        m_cJackson.connect();
    }

    /** Reads one frame; returns null on a malformed frame (the bytes of that frame are dropped). */
    public Message read(DataInputStream in) throws IOException
    {
        byte[] header = new byte[MessageHeader.SIZE_HEDER];
        in.readFully(header);
        ValueHolder<MessageHeader> holder = new ValueHolder<MessageHeader>();
        if (MessageHeader.deserialize(header, holder) != 0)
            throw new IOException("bad frame header");
        byte[] body = new byte[holder.value.m_nMsgLen];
        in.readFully(body);
        if (MessageHeader.getnChecksumHeader(body, body.length) != holder.value.m_bChecksumBody)
            return null;
        ValueHolder<Message> message = new ValueHolder<Message>();
        int nRc = holder.value.m_eCustomSerializer == CustomSerializer.DEFUALT
                ? m_cJackson.deserialize(body, message)
                : holder.value.m_eCustomSerializer.deserialize(body, message);
        if (nRc != 0 || message.value == null || message.value.checkValidity() != 0)
            return null;
        return message.value;
    }

    /** Builds the header exactly as the client's ComConnector does and writes header and body. */
    public synchronized void write(OutputStream out, Message message) throws IOException
    {
        ValueHolder<byte[]> body = new ValueHolder<byte[]>();
        MessageHeader header = new MessageHeader();
        int nRc;
        if (message instanceof CustomMessage)
        {
            header.m_eCustomSerializer = ((CustomMessage) message).getCustomSerializer();
            nRc = ((CustomMessage) message).serialize(body);
        }
        else
            nRc = m_cJackson.serialize(message, body);
        if (nRc != 0)
            throw new IOException("cannot serialize " + message.getClass().getSimpleName() + ": " + nRc);
        header.m_nMsgLen = body.value.length;
        header.m_eOpCode = message.m_eOpCode;
        header.m_bChecksumBody = MessageHeader.getnChecksumHeader(body.value, body.value.length);
        ValueHolder<byte[]> head = new ValueHolder<byte[]>();
        header.serialize(head);
        out.write(head.value);
        out.write(body.value);
        out.flush();
    }
}
