/*
 * Settings for a Filter2: variant 0 means the alpha to delta values apply, variant 1 means only
 * level applies.
 */
package com.teltevo.filter;

public class FilterParams {
	
	public FilterParams() {
		this(7.0, 7.0, 7.0, 0.001);
	}
	
	public FilterParams(double alpha, double beta, double gamma, double delta) {
		this.alpha = alpha;
		this.beta = beta;
		this.gamma = gamma;
		this.delta = delta;
		this.variant = 0;
	}
	
	/**
	 * alpha, beta, gamma and delta stay 0.0 with this constructor.
	 */
	public FilterParams(int level) {
		this.level = level;
		this.variant = 1;
	}
	
	public int variant = 0;
	public int level;
	public double alpha;
	public double beta;
	public double gamma;
	public double delta;

}
