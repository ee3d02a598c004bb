/*
 * Keeps one shared pair and returns it while the requested coordinates match it exactly; any other
 * request replaces it with a new pair, created under lock.
 */
package com.teltevo.VoiceUtils.wave;

public class DoublePair implements WaveMarker {
	private static volatile DoublePair instance = null;
	private static Object lock = new Object();

	public double x;
	public double y;

	private DoublePair(double _x, double _y) {
		x = _x;
		y = _y;
	}

	public static DoublePair getOrCreate(double _x, double _y) {
		DoublePair result = instance;
		// Comparing doubles with != means a NaN coordinate never matches, so that request always
		// creates a new pair.
		boolean bCreate = (null == result) || (result.x != _x) || (result.y != _y);
		if (bCreate) {
			synchronized (lock) {
				result = instance;
				bCreate = (null == result) || (result.x != _x) || (result.y != _y);
				if (bCreate) {
					result = new DoublePair(_x, _y);
					instance = result;
				}
			}
		}
		return result;
	}

}
