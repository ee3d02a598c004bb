package com.teltevo.filter;

import com.teltevo.ValueHolder;

import java.util.ArrayList;

/**
 * Noise gate on a slice's spectrum: a bin passes when it stands a limit times over the mean of all
 * bins (gamma, or level for a params that sets only level); the others are lowered by ratio.
 */
public class SmoothingFilter implements Filter2 {

    private ArrayList<double[]> inputHistory = null;
	private ArrayList<double[]> outputHistory = null;
	private ArrayList<double[]> residual = null;
	private double threshold;
	private double ratio;
	private double attack;
	private double release;
	private FilterParams params = new FilterParams();
	
	public SmoothingFilter() {
		this(50, 12, 4, 1);
	}
	
	/**
	 * Stores the four settings without range checks. The history lists stay null.
	 */
	public SmoothingFilter(double threshold, double ratio, double attack, double release) {
		this.threshold = threshold;
		this.ratio = ratio;
		this.attack = attack;
		this.release = release;
	}

	@Override
	public int setParams(FilterParams params) {
		this.params = params;
		return 0;
	}

	@Override
	public int process(ValueHolder<double[]> gains, double[] magnitudes) {
		double mean = 0;
		for (double magnitude : magnitudes) {
			mean += magnitude / magnitudes.length;
		}
		double limit = (params.variant == 0) ? params.gamma : params.level;
		gains.value = new double[magnitudes.length];
		for (int k = 0; k < magnitudes.length; k++) {
			gains.value[k] = (magnitudes[k] >= limit * mean) ? 1.0 : 1.0 / ratio;
		}
		return 0;
	}

}
