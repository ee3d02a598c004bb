/*
 * Turns a buffer of 16-bit audio samples into an intensity value and a 0–100 quality score.
 * computeBandEnergies slices the buffer into overlapping frames, runs each through the injected
 * SignalProcessor, and sums magnitudes in five fixed bands into one energy per frame.
 * computeIntensity then histograms those frame energies and averages the energies in the most
 * populated column as the intensity. It lowers quality when secondary peaks stand out well away
 * from that column.
 */
package com.teltevo;

import com.teltevo.config.Constants;
import com.teltevo.dsp.SignalProcessor;
import com.teltevo.log.Debugger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Calculates key signal features by running spectral analysis.
 *
 */
public class SpectrumAnalyzer {
    private Debugger source;
    private SignalProcessor processor;
    /**
     * Band edges in Hz, mapped to spectrum bins on the assumption that the processed frame spans
     * 8000 Hz over its length.
     */
    private final static List<Constants.FilterRange> BANDS = new ArrayList<Constants.FilterRange>() {{
        add(new Constants.FilterRange(150, 200));
        add(new Constants.FilterRange(200, 400));
        add(new Constants.FilterRange(400, 700));
        add(new Constants.FilterRange(700, 1200));
        add(new Constants.FilterRange(1200, 2000));
    }};

    public SpectrumAnalyzer(Debugger dbg, SignalProcessor proc) {
        this.source = dbg;
        this.processor = proc;
    }

    private int computeBandEnergies(short[] mu, int freq, int windowSize, ValueHolder<double[]> energies) {
        // Frames hop a quarter window, giving freq*4/windowSize - 3 frames; at 8000 Hz and 512
        // samples that is 62 - 3 = 59 frames, the last starting at sample 7424 and ending at 7936.
        int M = freq * 4 / windowSize - 3;

        double[][] spectrum = new double[M][];

        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = new double[BANDS.size()];
        }

        double maxMu = 0.1;
        double maxEnergy = 0.1;

        for (int i = 0; i < M; i++) {

            int index = i * windowSize / 4;
            // copyOfRange pads with zeros if a frame runs past the end of mu.
            double[] fft = normalize(Arrays.copyOfRange(mu, index, index + windowSize));

            ValueHolder<double[]> resultHolder = new ValueHolder<double[]>();
            processor.process(resultHolder, fft);

            fft = resultHolder.value;

            double currentEnergy = 0;
            int k = 0;

            double freqDenom = fft.length / 8000.0;

            for (Constants.FilterRange r : BANDS) {
                // With a 512-bin result, freqDenom is 0.064 and the 150–200 Hz band covers bins 9
                // to 11.
                int minIndex = (int)(r.lowRange * freqDenom);
                int maxIndex = (int)(r.highRange * freqDenom);

                for (int j = minIndex; j < maxIndex; j++) {
                    spectrum[i][k] += Math.abs(fft[j]);
                }

                maxMu = Math.max(maxMu, spectrum[i][k]);

                currentEnergy += spectrum[i][k];
                ++k;
            }

            maxEnergy = Math.max(maxEnergy, currentEnergy);

        }

        // Per-band histogram with columns 15 wide; maxMu sizes it so the largest band sum still
        // fits.
        double[][] histogram = new double[(int)(maxMu / 15.0) + 1][];
        double[] energiesResult = new double[M];

        for (int i = 0; i < histogram.length; i++) {
            histogram[i] = new double[BANDS.size()];
        }

        for (int i = 0; i < M; i++) {

            double energy = 0.0;
            for (int j = 0; j < BANDS.size(); ++j) {
                histogram[(int)(spectrum[i][j] / 15.0)][j]++;

                energy += spectrum[i][j];
            }
            energiesResult[i] = energy;

        }

        energies.value = energiesResult;

        return 0;
    }

    private double[] normalize(short[] xRange) {
        double[] result = new double[xRange.length];

        // нормализуем амплитуду
        for (int n = 0; n < xRange.length; ++n) {
            // Scales 16-bit values into the range -1 to just under 1.
            result[n] = xRange[n] / 32768.0F;
        }

        return result;
    }

    public int computeIntensity(short[] samples, int sampleFreq, ValueHolder<Double> intencity, ValueHolder<Double> quality){
        ValueHolder<double[]> energiesHolder = new ValueHolder<double[]>();

        source.DebugPrint("getNewIntensity", "SaveSampleDetails doNoise start");
        computeBandEnergies(samples, sampleFreq, 512, energiesHolder);
        source.DebugPrint("getNewIntensity", "SaveSampleDetails doNoise end. histogram length: " + energiesHolder.value.length);

        double noiseLevel = 0.0;
        double maxEnergy = 0.0;

        for (int i = 0; i < energiesHolder.value.length; ++i){
            // Find max energy.
            maxEnergy = Math.max(maxEnergy, energiesHolder.value[i]);
            noiseLevel += energiesHolder.value[i] / energiesHolder.value.length;
        }

        // Near-silent input yields zero intensity and zero quality before any histogram is built.
        if (maxEnergy < 0.01 || noiseLevel < 0.001){
            intencity.value = 0.0;
            quality.value = 0.0;

            return 0;
        }
        // Build intensity histogram.
        double histstep = Math.min(50.0, noiseLevel / 15);
        int curHistsize = (int)(maxEnergy / histstep) + 1;
        double[] histogram = new double[curHistsize];

        // Energy sum by ranges.
        int curRangesCount = energiesHolder.value.length;
        double[] ranges = new double[curRangesCount];

        for (int i = 0; i < energiesHolder.value.length; ++i){
            histogram[(int)(energiesHolder.value[i] / histstep)]++;
            ranges[i] = energiesHolder.value[i];
        }
        // Find top index.
        int maxHistIndex = -1;

        double hMax = 0; // Max value in hist.

        // Strict > keeps the lowest index when columns tie for the maximum.
        for (int i = 0; i < histogram.length; i++){
            if (histogram[i] > hMax){
                hMax = histogram[i];
                maxHistIndex = i;
            }
        }

        double intensityQ = 100.0;

        double hMin = hMax;
        // Compare local peaks left of the top with the running minimum.
        for (int i = maxHistIndex - 1; i >= 0; i--) {
            hMin = Math.min(histogram[i], hMin);

            // Only local maxima below 70% of the peak index count. Each lowers quality toward 0
            // the closer its height is to the peak, relative to the lowest column seen between
            // them.
            if (i >= maxHistIndex * 0.7) {
                continue;
            }
            if (histogram[i] < histogram[i + 1]) {
                continue;
            }
            if (histogram[i] < (i == 0 ? 0 : histogram[i - 1])) {
                continue;
            }

            if (hMax - hMin < 0.001) {
                intensityQ = 0.0;
            }
            else {
                double tempQ = 100.0 * (1.0 - (histogram[i] - hMin) / (hMax - hMin));
                intensityQ = Math.min(intensityQ, tempQ);
            }
        }

        hMin = hMax;
        for (int i = maxHistIndex + 1; i < histogram.length; i++) {
            hMin = Math.min(histogram[i], hMin);

            // On the right side only columns beyond (peak+1)/0.7 count; with the peak at 10 that
            // means index 16 and above.
            if (i <= (int)((maxHistIndex + 1) / (double)0.7)) {
                continue;
            }
            if (histogram[i] < (i == histogram.length - 1 ? 0 : histogram[i + 1])) {
                continue;
            }
            if (histogram[i] < histogram[i - 1]) {
                continue;
            }

            if (hMax - hMin < 0.001) {
                intensityQ = 0.0;
            }
            else {
                double tempQ = 100.0 * (1.0 - (histogram[i] - hMin) / (hMax - hMin));
                intensityQ = Math.min(intensityQ, tempQ);
            }
        }


        // Average the energies that fall into the most populated histogram columns.
        int nbad = 0;
        double intensityResult = 0.0;
        for (int i = 0; i < ranges.length; ++i){
            int hnum = (int)(energiesHolder.value[i] / histstep);
            // Histogram counts are whole numbers, so this keeps only frames whose column is tied
            // with the tallest.
            if (histogram[hnum] > hMax - 0.1) {
                intensityResult += ranges[i];
                nbad++;
            }
        }

        intensityResult /= nbad == 0 ? 1 : nbad;

        intencity.value = intensityResult;
        quality.value = intensityQ;

        return 0;
    }
}
