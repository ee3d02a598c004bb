/*
 * Holds a byte array with ready and closed flags, both false at creation.
 */
package com.teltevo.chunk;

public class AudioChunk {
    public byte[] data;
    public boolean ready;
    public boolean closed;

    public AudioChunk(byte[] data) {
        this.data = data;
        this.ready = false;
        this.closed = false;
    }
}
