/*
 * Maps the serializer tag carried in a MessageHeader to one message class's static deserialize
 * method, each constant overriding the abstract method to delegate. DEFUALT and LOGIN both
 * delegate to LoginMessage2, but PacketConnection sends DEFUALT bodies to its own serializer
 * instead of calling this.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.message.GeneralAckMessage;
import com.teltevo.message.GetTasksMessage;
import com.teltevo.message.LoginMessage2;
import com.teltevo.message.Message;
import com.teltevo.message.SampleTimeResponseMessage;
import com.teltevo.message.SendWaveFileMessage;

public enum CustomSerializer {
	DEFUALT{
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return LoginMessage2.deserialize(bytes, messageWrapper);
		}
	},
	LOGIN {
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return LoginMessage2.deserialize(bytes, messageWrapper);
		}
	},
	ACT {
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return GeneralAckMessage.deserialize(bytes, messageWrapper);
		}
	},
	SAMPLE_ACT {
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return SampleTimeResponseMessage.deserialize(bytes, messageWrapper);
		}
	},
	SEND_WAVE_FILE {
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return SendWaveFileMessage.deserialize(bytes, messageWrapper);
		}
	},
	GET_TASKS {
		public int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper)
		{
			return GetTasksMessage.deserialize(bytes, messageWrapper);
		}
	};

	
	/**
	 * Returns the delegate's int status and fills messageWrapper; because it is abstract, any new
	 * constant must override it.
	 */
	public abstract int deserialize(byte[] bytes,ValueHolder<Message> messageWrapper);
}
