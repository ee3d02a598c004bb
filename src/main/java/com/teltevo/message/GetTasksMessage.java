/*
 * Sends a list of Task objects and carries its own binary format besides the base message layout.
 * serialize writes the base fields through FromServerMessage, then the list through
 * SerializationUtil.writeList. deserialize reads the same fields back in the same order: the base
 * fields, a count, then each task through Task.deserialize. Both walk one shared position holder,
 * so the two methods must keep matching field order.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.f.session.Task;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

public class GetTasksMessage extends FromServerMessage implements CustomMessage
{
	/**
	 * May be null or empty; in the binary format a count of -1 stands for null.
	 */
	public ArrayList<Task> m_lTasks;

	public GetTasksMessage()
	{
		super(OpCode.OCS2C_ACTION_GET_TASKS);
		m_lTasks = null;
	}

	@JsonIgnore
	public GetTasksMessage(ArrayList<Task> lTasks)
	{
		super(OpCode.OCS2C_ACTION_GET_TASKS);
		m_lTasks = lTasks;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		int nStatus = super.checkValidity();

		return nStatus;
	}

	@JsonIgnore
	@Override
	public CustomSerializer getCustomSerializer()
	{
		// Tells the transport to use the GET_TASKS custom format instead of the default serializer
		// for this message.
		return CustomSerializer.GET_TASKS;
	}

	@JsonIgnore
	public static int deserialize(byte[] buff, ValueHolder<Message> message)
	{
		// Built up field by field and handed to the caller only when every step succeeds, so a
		// failed parse leaves message.value untouched.
		GetTasksMessage cGetTasks = new GetTasksMessage();
		int nStatus = 0;
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// A null buffer gives status 3, and every later step is skipped because each one is
		// guarded by nStatus == 0.
		if (buff == null)
			nStatus = 3;

		if (nStatus == 0)
			nStatus = FromServerMessage.deserialize(buff, pos, cGetTasks);

		ValueHolder<Integer> listSize = new ValueHolder<Integer>();
		if (nStatus == 0)
			nStatus = SerializationUtil.readInt(buff, pos, listSize);

		ValueHolder<ArrayList<Task>> lTasks = new ValueHolder<ArrayList<Task>>();
		if (nStatus == 0)
		{
			// -1 marks a null list
			if (listSize.value == -1)
			{
				lTasks.value = null;
			}
			else if (listSize.value < 0 || listSize.value > buff.length - pos.value)
			{
				nStatus = 3;
			}
			else
			{
				lTasks.value = new ArrayList<Task>();
				// Stops at the first task that fails to parse; that task's status becomes the
				// method's result and the partial list is discarded.
				for (int i = 0; nStatus == 0 && i < listSize.value; i++)
				{
					Task task = new Task();
					nStatus = Task.deserialize(buff, pos, task);
					if (nStatus == 0)
						lTasks.value.add(task);
				}
			}
		}
		if (nStatus == 0)
			cGetTasks.m_lTasks = lTasks.value;

		if (nStatus == 0)
			message.value = cGetTasks;

		return nStatus;
	}

	@JsonIgnore
	@Override
	public int serialize(ValueHolder<byte[]> buff)
	{
		int nStatus = 0;
		// Sizes the buffer exactly: the base part from getSizeInByte plus the encoded list, which
		// must match what super.serialize and writeList actually write.
		buff.value = new byte[getSizeInByte() + SerializationUtil.getListSizeInByte(m_lTasks)];
		ValueHolder<Integer> pos = new ValueHolder<Integer>(0);

		// Base fields go first so that deserialize, which reads them first, finds the list right
		// after them.
		nStatus = super.serialize(buff.value, pos);

		if (nStatus == 0)
			nStatus = SerializationUtil.writeList(buff.value, pos, m_lTasks);

		return nStatus;
	}

}
