/*
 * Hook PacketConnection calls first in every teardown; returns an int status.
 */
package com.teltevo.net;

public interface ResetCallback {
	public int reset();
}
