/*
 * Reports its byte size and writes itself into an array at a held index.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;

public interface SizedSerializable<T> {
	public int getSizeInByte();
	public int serialize(byte[] output, ValueHolder<Integer> startIndexWrapper);
}
