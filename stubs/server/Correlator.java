/*
 * Stand-in for the back-end server's correlation (stubs/server): cross-correlates two partners'
 * simultaneous WAV recordings over the lags that the pipe allows and places the leak between them;
 * for an analysis request it also builds the spectrogram (frequency band x lag grid).
 */
package server;

import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.pipegraph.WavEncoder;

import org.jtransforms.fft.DoubleFFT_1D;

public class Correlator
{
    /** Sample rate read from a PCM16 WAV header (bytes 24..27, little-endian). */
    static int sampleRate(byte[] wav)
    {
        if (wav == null || wav.length < 44)
            return 8000;
        return (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16 | (wav[27] & 0xff) << 24;
    }

    /**
     * The spectrogram grid [band][lag row] of the two recordings' cross-correlation, 0..127. Bands
     * are nStep Hz wide and start every nStep/2 Hz from nF1 up to nF2; row i is the lag of 1/32 s steps
     * that puts the leak nLength/2 + (i - rows/2) * nVelocity/64 m from device 1, rows covering the
     * pipe. A cell is the band's normalised cross-correlation envelope, the largest within the row.
     */
    public static byte[][] spectrogram(byte[] wav1, byte[] wav2, double nF1, double nF2, double nStep, double nLength,
            double nVelocity)
    {
        short[] a = WavEncoder.readWavSamples(wav1);
        short[] b = WavEncoder.readWavSamples(wav2);
        int fs = sampleRate(wav1);
        int n = Math.min(a.length, b.length);
        int size = 1;
        while (size < 2 * n)
            size <<= 1;
        double[] sa = spectrum(a, n, size), sb = spectrum(b, n, size);
        int half = (int) Math.min(32 * nLength / nVelocity + 1, 64);
        int rows = 2 * half + 1;
        int cols = Math.max(1, (int) Math.floor((nF2 - nF1 - nStep) / (nStep / 2)) + 1);
        // lags tried within each row: the envelope of an nStep Hz band changes over 1/nStep s
        int sub = Math.max(1, (int) Math.ceil(nStep / 16));
        byte[][] grid = new byte[cols][rows];
        for (int c = 0; c < cols; c++)
        {
            double lo = nF1 + c * nStep / 2;
            int k1 = Math.max(1, (int) Math.ceil(lo * size / fs));
            int k2 = Math.min(size / 2, (int) Math.floor((lo + nStep) * size / fs));
            double ea = 0, eb = 0;
            for (int k = k1; k <= k2; k++)
            {
                ea += sa[2 * k] * sa[2 * k] + sa[2 * k + 1] * sa[2 * k + 1];
                eb += sb[2 * k] * sb[2 * k] + sb[2 * k + 1] * sb[2 * k + 1];
            }
            double norm = Math.sqrt(ea * eb);
            if (norm <= 0)
                continue;
            for (int r = 0; r < rows; r++)
            {
                double best = 0;
                for (int s = 0; s < sub; s++)
                {
                    // c[lag] = sum a[i] b[i + lag]: the band's part of IFFT(conj(A) B)
                    double lag = ((half - r) + (s - (sub - 1) / 2.0) / sub) * fs / 32.0;
                    double re = 0, im = 0;
                    for (int k = k1; k <= k2; k++)
                    {
                        double cr = sa[2 * k] * sb[2 * k] + sa[2 * k + 1] * sb[2 * k + 1];
                        double ci = sa[2 * k] * sb[2 * k + 1] - sa[2 * k + 1] * sb[2 * k];
                        double w = 2 * Math.PI * k * lag / size;
                        re += cr * Math.cos(w) - ci * Math.sin(w);
                        im += cr * Math.sin(w) + ci * Math.cos(w);
                    }
                    best = Math.max(best, Math.sqrt(re * re + im * im) / norm);
                }
                grid[c][r] = (byte) Math.round(Math.min(1, best) * 127);
            }
        }
        return grid;
    }

    /** The full spectrum of the first n samples padded to size, as interleaved re, im pairs. */
    static double[] spectrum(short[] x, int n, int size)
    {
        double[] c = new double[2 * size];
        for (int i = 0; i < n; i++)
            c[i] = x[i];
        new DoubleFFT_1D(size).realForwardFull(c);
        return c;
    }

    /** The samples with only the nF1..nF2 Hz band kept; all of them when no band is given. */
    static double[] band(short[] x, int fs, double nF1, double nF2)
    {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++)
            out[i] = x[i];
        if (nF1 <= 0 && (nF2 <= 0 || nF2 >= fs / 2.0))
            return out;
        double[] c = spectrum(x, x.length, x.length);
        for (int k = 0; k < x.length; k++)
        {
            double f = Math.min(k, x.length - k) * (double) fs / x.length;
            if (f < nF1 || (nF2 > 0 && f > nF2))
                c[2 * k] = c[2 * k + 1] = 0;
        }
        new DoubleFFT_1D(x.length).complexInverse(c, true);
        for (int i = 0; i < out.length; i++)
            out[i] = c[2 * i];
        return out;
    }

    /**
     * Fills the record's result fields from the two recordings.
     * @param nLength pipe length between the devices in metres
     * @param nVelocity sound velocity in the pipe in m/s
     */
    public static void correlate(byte[] wav1, byte[] wav2, double nLength, double nVelocity, CorrelationRecord rec)
    {
        int fs = sampleRate(wav1);
        double[] a = band(WavEncoder.readWavSamples(wav1), fs, rec.m_nAnalyzeF1, rec.m_nAnalyzeF2);
        double[] b = band(WavEncoder.readWavSamples(wav2), fs, rec.m_nAnalyzeF1, rec.m_nAnalyzeF2);
        int n = Math.min(a.length, b.length);
        int maxLag = (int) Math.ceil(nLength / nVelocity * fs);
        maxLag = Math.max(1, Math.min(maxLag, n / 2));
        double meanA = 0, meanB = 0;
        for (int i = 0; i < n; i++)
        {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= Math.max(1, n);
        meanB /= Math.max(1, n);
        double energyA = 0, energyB = 0;
        for (int i = 0; i < n; i++)
        {
            energyA += (a[i] - meanA) * (a[i] - meanA);
            energyB += (b[i] - meanB) * (b[i] - meanB);
        }
        double norm = Math.sqrt(energyA * energyB);
        double[] curve = new double[2 * maxLag + 1];
        int peak = maxLag;
        for (int lag = -maxLag; lag <= maxLag; lag++)
        {
            double sum = 0;
            for (int i = Math.max(0, -lag); i < n && i + lag < n; i++)
                sum += (a[i] - meanA) * (b[i + lag] - meanB);
            curve[lag + maxLag] = norm > 0 ? sum / norm : 0;
            if (curve[lag + maxLag] > curve[peak])
                peak = lag + maxLag;
        }
        double rms = 0;
        for (double c : curve)
            rms += c * c;
        rms = Math.sqrt(rms / curve.length);

        // b hears the leak tau seconds after a: the leak is nearer to device 1.
        double tau = (peak - maxLag) / (double) fs;
        double distance = Math.max(0, Math.min(nLength, (nLength - nVelocity * tau) / 2));
        double peakValue = Math.max(0, curve[peak]);
        byte[] graph = new byte[curve.length];
        for (int i = 0; i < curve.length; i++)
            graph[i] = (byte) Math.round(Math.max(-1, Math.min(1, curve[i])) * 127);

        rec.m_nLength = nLength;
        rec.m_nDistanceOfLeakFromDevice1 = distance;
        rec.m_nProbability = Math.min(100, peakValue * 100);
        rec.m_nQuality = rec.m_nProbability;
        rec.m_nS2N = rms > 0 ? peakValue / rms : 0;
        rec.m_nIntensity = Math.sqrt(energyA / Math.max(1, n));
        rec.m_bIsLeak = rec.m_nProbability >= CorrelationRecord.MIN_MID_PROBABILITY;
        rec.m_cGraph = graph;
        rec.m_nFs = fs;
        // Without a band from the request the whole recorded band was correlated.
        if (rec.m_nAnalyzeF2 <= 0)
            rec.m_nAnalyzeF2 = fs / 2.0;
        GeoPoint p1 = rec.m_cLocationUser1, p2 = rec.m_cLocationUser2;
        if (p1 != null && p2 != null)
        {
            double f = nLength > 0 ? distance / nLength : 0;
            rec.m_cLocation = new GeoPoint(p1.m_nLongitude + (p2.m_nLongitude - p1.m_nLongitude) * f,
                    p1.m_nLatitude + (p2.m_nLatitude - p1.m_nLatitude) * f);
            float accuracy = Math.max(p1.m_nGPSAccuracy, p2.m_nGPSAccuracy);
            rec.m_nGPSQuality = accuracy < 0 ? 50 : (int) Math.max(0, 100 - 2 * accuracy);
        }
    }
}
