/*
 * Each constant lists its filters together with params at the same index, and both arrays have the
 * same length.
 */
package com.teltevo.filter;

public enum NoiseMode {

	No("No", new Filter2[] {}, new FilterParams[] {}),

	Simple("Simple", new Filter2[] {
		new SmoothingFilter(),
	}, new FilterParams[] {
		new FilterParams(),
	}),

	/**
	 * SmoothingFilter gets level 6; AdaptiveFilter gets the defaults, so order 7, gamma 7 and
	 * delta 0.001.
	 */
	Adaptive("Adaptive", new Filter2[] {
		new SmoothingFilter(),
		new AdaptiveFilter(),
	}, new FilterParams[] {
		new FilterParams(6),
		new FilterParams(),
	});

	public String label;
	/**
	 * These filter instances belong to the constant, so every user of the mode shares them and
	 * their state.
	 */
	public Filter2[] filters;
	public FilterParams[] params;

	private NoiseMode(String label, Filter2[] filters, FilterParams[] params) {
		this.label = label;
		this.filters = filters;
		this.params = params;
	}

	@Override
	public String toString() {
		return label;
	}

}
