/*
 * Message that serializes itself into a byte holder and names a CustomSerializer.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;

public interface CustomMessage
{
	public abstract int serialize(ValueHolder<byte[]> buffer);
	public CustomSerializer getCustomSerializer();
}
