package com.teltevo.VoiceUtils.wave;

public class DoublePair implements WaveMarker {
	private static DoublePair instance = null;
	private static Object lock = new Object();

	public double x;
	public double y;

	private DoublePair(double _x, double _y) {
		x = _x;
		y = _y;
	}

	/**
	 * A new pair replaces the shared one whenever x or y differs. A NaN coordinate never compares
	 * equal, so it always creates one.
	 */
	public static DoublePair getOrCreate(double _x, double _y) {
		boolean bCreate = (null == instance) || (instance.x != _x) || (instance.y != _y);
		if (bCreate) {
			synchronized (lock) {
				bCreate = (null == instance) || (instance.x != _x) || (instance.y != _y);
				if (bCreate) {
					instance = new DoublePair(_x, _y);
				}
			}
		}
		return instance;
	}

}
