/*
 * Builds the same square wave as the debug source but without its zero-sample scan. getInstance is
 * synchronized on the class and also takes lock, and the constructor records cachedLength so later
 * calls rebuild only when defaultLength changes.
 */
package com.teltevo.VoiceUtils.wave;

public class SquareWaveSource extends WaveBuffer {
	
	private static short[] samples2 = null;
	private static SquareWaveSource instance = null;
	private static Object lock = new Object();
	private static long cachedLength = 0;
	private static long builtLength = 0;
	
	private SquareWaveSource() {
		// builtLength is set inside buildSquareWave, which runs first because it is the earlier
		// argument.
		super(buildSquareWave(), builtLength);
		cachedLength = builtLength;
	}

	public static synchronized SquareWaveSource getInstance() {
		boolean bCreate;
		bCreate = (null == instance) || (cachedLength != defaultLength);
		if(bCreate) {
			synchronized(lock) {
				bCreate = (null == instance) || (cachedLength != defaultLength);
				if(bCreate) {
					instance = new SquareWaveSource();
				}
			}
		}
		return instance;
	}

	private static short[] buildSquareWave() {
		final long SAMPELING_RATE = 1000 * 2;
		int value = 0;
		final long length = defaultLength;
		builtLength = length;
        // The default -1 yields a buffer with null samples and length -1; any other negative
        // length makes the array allocation throw NegativeArraySizeException.
        if(length == -1) {
            return null;
		} else {
			long nHalfPeriod = length / SAMPELING_RATE / 2;
			samples2 = new short[(int) length];
			for(int k = 0, s = 0; k < samples2.length; k++) {
				value = (s < nHalfPeriod) ? Short.MAX_VALUE : Short.MIN_VALUE;
				samples2[k] = (short) value;
				s++;
				if(s >= (nHalfPeriod * 2)) {
					s = 0;
				}
			}
		}
		return samples2;
	}

}
