package com.teltevo.VoiceUtils.wave;

/**
 * The one silence action for the player and the recorder. Engines compare actions by reference,
 * so every request for silence hands out this same instance.
 */
public final class SilentWaveMarker implements WaveMarker {
	private static final SilentWaveMarker instance = new SilentWaveMarker();

	private SilentWaveMarker() {
	}

	public static SilentWaveMarker getInstance() {
		return instance;
	}

}
