/*
 * Declares one int-returning process step over a value holder and a double array.
 */
package com.teltevo.dsp;

import com.teltevo.ValueHolder;

public interface SignalProcessor {
    int process(ValueHolder<double[]> inputSamples, double[] input);
}
