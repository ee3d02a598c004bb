/*
 * Holds a sample array with its length; defaultLength, -1 unless set, is the length the
 * square-wave sources build.
 */
package com.teltevo.VoiceUtils.wave;

public class WaveBuffer implements WaveMarker {
	
	public short[] samples;
	public long length;
    public static long defaultLength = -1;
	
	public WaveBuffer(short[] samples, long length) {
		this.samples = samples;
		this.length = length;
	}	

}
