package com.teltevo.filter;

import com.teltevo.ValueHolder;

/**
 * Keeps each bin's magnitude averaged over the last slices (about alpha of them) and passes the
 * bins whose average stands gamma times over the mean of all; the others get the gain delta.
 */
public class AdaptiveFilter implements Filter2 {
	int order = 0;
	private double[] history = new double[] {};
	private FilterParams params = new FilterParams();

	public AdaptiveFilter() {
	}

	@Override
	public int setParams(FilterParams params) {
		this.params = params;
		this.order = Math.max(1, (int) params.alpha);
		return 0;
	}

	@Override
	public int process(ValueHolder<double[]> gains, double[] magnitudes) {
		if (history.length != magnitudes.length) {
			history = new double[magnitudes.length];
		}
		double mean = 0;
		for (int k = 0; k < magnitudes.length; k++) {
			history[k] += (magnitudes[k] - history[k]) / order;
			mean += history[k] / magnitudes.length;
		}
		gains.value = new double[magnitudes.length];
		for (int k = 0; k < magnitudes.length; k++) {
			gains.value[k] = (history[k] >= params.gamma * mean) ? 1.0 : params.delta;
		}
		return 0;
	}

}
