/*
 * Builds and caches one shared square-wave buffer whose length follows WaveBuffer.defaultLength.
 * getInstance rebuilds it, using double-checked locking on lock, whenever defaultLength differs
 * from the length recorded in cachedLength after the last build. Each build overwrites samples3
 * and builtLength.
 */
package com.teltevo.VoiceUtils.wave;

public class DebugSquareWaveSource extends WaveBuffer {

	private static short[] samples3 = null;
	private static volatile DebugSquareWaveSource instance = null;
	private static Object lock = new Object();
	private static volatile long cachedLength = 0;
	private static long builtLength = 0;

	private DebugSquareWaveSource() {
		// Java evaluates arguments left to right, so buildSquareWave sets builtLength before it is
		// read here.
		super(buildSquareWave(), builtLength);
	}

	public static DebugSquareWaveSource getInstance() {
		boolean bCreate = (cachedLength != defaultLength) || (null == instance);
		if (bCreate) {
			synchronized (lock) {
				bCreate = (null == instance) || (cachedLength != defaultLength);
				if (bCreate) {
					instance = new DebugSquareWaveSource();
					cachedLength = builtLength;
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
		if (length == -1) {
			return null;
		} else {
			// Example: length 8000 gives 8000 / 2000 / 2 = 2, so the samples repeat MAX, MAX, MIN,
			// MIN; below 4000 this is 0 and every sample becomes Short.MIN_VALUE.
			long nHalfPeriod = length / SAMPELING_RATE / 2;
			samples3 = new short[(int) length];
			for (int k = 0, s = 0; k < samples3.length; k++) {
				value = (s < nHalfPeriod) ? Short.MAX_VALUE : Short.MIN_VALUE;
				samples3[k] = (short) value;
				s++;
				if (s >= (nHalfPeriod * 2)) {
					s = 0;
				}
			}
			for (int k = 0; k < samples3.length; k++) {
				if (samples3[k] == 0) {
					System.out.println("no work in " + k);
				}
			}
		}
		return samples3;
	}

}
