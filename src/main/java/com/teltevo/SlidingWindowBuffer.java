/*
 * Keeps one sorted set of samples per channel and, after each push, derives a noise level from the
 * low order statistics of each channel's recent values. push adds one value per window, all
 * stamped with the same shared counter. When a bucket size is given, push also evicts the sample
 * pushed bucketSize calls earlier, so each window holds at most that many values. aggregate reruns
 * the same statistics on every window to sum noise, average a quality score and report the sample
 * count, and clear empties the sorted sets.
 */
package com.teltevo;

import java.util.Comparator;
import java.util.TreeSet;

/**
 *
 * Sliding window storage with aggregation operations.
 * Allows inserting in order numbers into a set of statistics.
 *
 */
public class SlidingWindowBuffer {
    /**
     * Per-window samples ordered by value, then by push counter, so equal values never collide and
     * iteration runs from smallest to largest.
     */
    private TreeSet<Sample>[] windows;
    private int capacity;
    /**
     * Ring buffers, one per window, recording which sample occupies each slot so it can be removed
     * from the sorted set when the slot is reused; null when bucketSize is not positive, in which
     * case windows grow without limit.
     */
    private Sample[][] buckets;
    private Long counter;

    public SlidingWindowBuffer(int windowCount, int bucketSize) {
        this.buckets = null;
        this.capacity = -1;
        this.counter = 0L;

        windows = new TreeSet[windowCount];

        this.capacity = bucketSize;

        if (bucketSize > 0) {
            this.buckets = new Sample[windowCount][];
        }

        for (int i = 0; i < windowCount; i++) {
            windows[i] = new TreeSet<Sample>(new EntryComparator());
            if (buckets != null) {
                buckets[i] = new Sample[bucketSize];
            }
        }
    }


    /**
     * Splits the ascending window into three rank bands: low up to noiseMinIndex, noise up to
     * noiseMaxIndex, and high up to the median. For 100 samples the indices are 11, 21 and 50,
     * giving 12 low, 10 noise and 29 high samples, and each sum is divided by that same count. The
     * noise-band mean is the result. Quality, when requested, is 50*low/noise + 50*noise/high,
     * clamped to 0..100. Sums start at 0.00001 so the ratios avoid dividing by zero.
     */
    private int computeThresholds(int windowIndex, ValueHolder<Double> noiseResult, ValueHolder<Double> quality) {
        int noiseMinIndex = (int)Math.min((1.0 + windows[windowIndex].size() * 0.1), windows[windowIndex].size() - 1);
        int noiseMaxIndex = (int)Math.min((1.0 + windows[windowIndex].size() * 0.2), windows[windowIndex].size() - 1);
        int sumIndex = (int)(windows[windowIndex].size() * 0.5);
        noiseResult.value = 0.00001;
        double s1 = 0.00001;
        double s2 = 0.00001;
        int i = 0;

        for (Sample s: windows[windowIndex]) {
            if (i > sumIndex) {
                break;
            }

            if (i > noiseMaxIndex) {
                // Without a quality holder the high band is not needed, so iteration stops after
                // the noise band.
                if (quality == null)
                    break;
                else {
                    s2 += s.value;
                }
            }
            else if (i > noiseMinIndex) {
                noiseResult.value += s.value;
            }
            else {
                s1 += s.value;
            }

            if (i == noiseMaxIndex) {
                double hMin = s.value;
            }

            i++;
        }
        noiseResult.value = noiseResult.value / Math.max((noiseMaxIndex - noiseMinIndex), 1);
        s1 = s1 / (1 + noiseMinIndex);
        s2 = s2 / Math.max((sumIndex - noiseMaxIndex), 1);

        if (quality != null) {
            if (s2 == 0.0 || noiseResult.value == 0.0) {
                quality.value = 0.0;
            }
            else {
                double lowRatio = 50.0 * s1 / noiseResult.value;
                double highRatio = 50.0 * noiseResult.value / s2;

                quality.value = lowRatio + highRatio;
            }

            if (Double.isNaN(quality.value) || quality.value < 0.0) {
                quality.value = 0.0;
            }

            if (Double.isInfinite(quality.value) || quality.value > 100.0) {
                quality.value = 100.0;
            }
        }


        return 0;
    }

    /**
     * The sample stored at this slot came from bucketSize pushes ago; removing it from the sorted
     * set keeps the window at bucketSize samples. The removal finds it because no two samples in
     * one window share a counter value.
     */
    private void replaceSample(int position, int windowID, Sample value) {
        if (buckets != null) {
            if (buckets[windowID][position] != null) {
                windows[windowID].remove(buckets[windowID][position]);
            }

            buckets[windowID][position] = value;
        }
    }

    public int clear() {
        for (int i = 0; i < windows.length; i++) {
            windows[i] = new TreeSet<Sample>(new EntryComparator());
        }

        return 0;
    }

    /**
     * Noise is the sum of each window's noise-band mean, not the average, while quality is
     * averaged over windows; count comes from the first window only.
     */
    public int aggregate(ValueHolder<Double> noise, ValueHolder<Double> quality, ValueHolder<Integer> count) {
        noise.value = 0.0;
        if (quality != null) {
            quality.value = 0.0;
        }

        for (int i = 0; i < windows.length; i++) {
            ValueHolder<Double> holder1 = new ValueHolder<Double>();
            ValueHolder<Double> holder2;

            if (quality != null) {
                holder2 = new ValueHolder<Double>();
            }
            else {
                holder2 = null;
            }

            computeThresholds(i, holder1, holder2);

            noise.value += holder1.value;

            if (quality != null) {
                quality.value += holder2.value;
            }
        }

        if (windows.length == 0) {
            if (quality != null) {
                quality.value = 0.0;
            }

            count.value = 0;
        }
        else {
            if (quality != null) {
                quality.value /= windows.length;
            }

            count.value = windows[0].size();
        }

        return 0;
    }

    public int push(double[] windowValues, double[] result) {
        int i;

        int ret = 0;

        if (windows.length != windowValues.length) {
            throw new java.lang.IllegalArgumentException();
        }

        // Index of replaced element in general buffer.
        int position = capacity > 0 ? (int)((counter + 1) % capacity) : 0;

        for (i = 0; i < windowValues.length; i++) {
            Sample newSample = new Sample(windowValues[i], counter);
            windows[i].add(newSample);

            replaceSample(position, i, newSample);

            ValueHolder<Double> holderResult = new ValueHolder<Double>();
            ret = computeThresholds(i, holderResult, null);

            if (ret == 0) {
                result[i] = holderResult.value;
            }
        }

        // The counter advances once per call, after all windows, so every window's sample from
        // this push shares one timestamp.
        counter++;

        return ret;
    }

    /**
     * Compare function - compares samples by their values, then by their timestamps
     * */
    private class EntryComparator implements Comparator {

        /**
         * Null sorts before any sample; otherwise the lower value comes first, then the lower
         * timestamp.
         */
        public int compareSamples(Sample v1, Sample v2) {
            int result = 0;

            if (v1 == null)
            {
                if (v2 == null)
                {
                    result = 0;
                }
                else
                {
                    result = -1;
                }
            }
            else
            {
                if (v2 == null)
                {
                    result = 1;
                }
                else
                {
                    if (v1.value > v2.value)
                    {
                        result = 1;
                    }
                    else
                    {
                        if (v1.value < v2.value)
                        {
                            result = -1;
                        }
                        else
                        {
                            if (v1.timestamp > v2.timestamp)
                            {
                                result = 1;
                            }
                            else
                            {
                                if (v1.timestamp < v2.timestamp)
                                {
                                    result = -1;
                                }
                                else
                                {
                                    result = 0;
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSamples((Sample) o1, (Sample)o2);
        }
    }

    /**
     * Class Sample contains signal value and signal timestamp.
     */
    private class Sample {
        private long timestamp;
        private double value;

        public Sample(double v, long timestamp){
            this.timestamp = timestamp;
            this.value = v;
        }
    }

}
