package com.pelvevex.map.items;

/**
 * Layers of the map items. The opacity value is what the map uses as the marker's z-index, so
 * samples and measure points are drawn above the fixed network assets; only samples are
 * clustered.
 */
public enum MapItemType {
	SAMPLE(3.0f, true),
	FIXED_LEAK(2.0f, false),
	FIXED_SENSOR(2.0f, false),
	SOP(1.0f, false),
	POINT(4.0f, false);

	private final float opacity;
	private final boolean clustered;

	MapItemType(float opacity, boolean clustered) {
		this.opacity = opacity;
		this.clustered = clustered;
	}

	public float getOpacity() {
		return opacity;
	}

	public boolean isClustered() {
		return clustered;
	}
}
