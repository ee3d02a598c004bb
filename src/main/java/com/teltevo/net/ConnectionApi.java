/*
 * Int-status message connection: send, poll, read into a holder, disconnect, close.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.message.Message;

public interface ConnectionApi
{
	int disconnect();
	int send(Message message);
	int hasData(ValueHolder<Boolean> isExist);
	int close();
	int readMessage(ValueHolder<Message> message);
}
