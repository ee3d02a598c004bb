/*
 * Message codec that PacketConnection builds per connection by SerializerType: connect after
 * creation, serialize outgoing messages, deserialize bodies, close at teardown, all returning int
 * codes.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;

public abstract class Serializer {
	public enum SerializerType
	{
		JAVA,
		JACKSON,
	}
	
	protected Debugger m_logger;
	public Serializer(Debugger l) {
		m_logger = l;
	}
	public abstract int connect();
	public abstract int serialize(Message message, ValueHolder<byte[]> buffer);
	public abstract int deserialize(byte[] bytesWrapper, ValueHolder<Message> messageWrapper);
	public abstract int close();

}
