/*
 * Stand-in for the back-end server's correlation (stubs/server): cross-correlates two partners'
 * simultaneous WAV recordings over the lags that the pipe allows and places the leak between them.
 */
package server;

import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.pipegraph.WavEncoder;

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
     * Fills the record's result fields from the two recordings.
     * @param nLength pipe length between the devices in metres
     * @param nVelocity sound velocity in the pipe in m/s
     */
    public static void correlate(byte[] wav1, byte[] wav2, double nLength, double nVelocity, CorrelationRecord rec)
    {
        short[] a = WavEncoder.readWavSamples(wav1);
        short[] b = WavEncoder.readWavSamples(wav2);
        int fs = sampleRate(wav1);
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
