package com.teltevo.filter;

import com.teltevo.dsp.SignalProcessor;

/**
 * A filter a noise mode applies: process takes the magnitudes of a slice's spectrum (bin k at
 * k * rate / length Hz) and gives a gain for each bin.
 */

public interface Filter2 extends SignalProcessor {

	int setParams(FilterParams params);

}
