package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.message.Message;

public interface ConnectionApi
{
	int connect();
	int send(Message message);
	int isHaveData(ValueHolder<Boolean> isExist);
	int close();
	int receive(ValueHolder<Message> message);
}
