package com.teltevo.filter;

/**
 * Holds an order and an empty history; Filter2 declares no methods.
 */
public class AdaptiveFilter implements Filter2 {
	int order = 0;
	private double[] history = new double[] {};

	public AdaptiveFilter() {
	}

}
