package com.teltevo.filter;

import java.util.ArrayList;

public class SmoothingFilter implements Filter2 {

    private ArrayList<double[]> inputHistory = null;
	private ArrayList<double[]> outputHistory = null;
	private ArrayList<double[]> residual = null;
	private double threshold;
	private double ratio;
	private double attack;
	private double release;
	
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

}
