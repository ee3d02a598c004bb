package com.teltevo.VoiceUtils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.wave.DoublePair;
import com.teltevo.VoiceUtils.wave.SilentWaveMarker;
import com.teltevo.VoiceUtils.wave.WaveBuffer;
import com.teltevo.VoiceUtils.wave.WaveMarker;
import com.teltevo.config.Constants;
import com.teltevo.filter.NoiseMode;
import com.teltevo.log.Debugger;

import org.jtransforms.fft.FloatFFT_1D;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

/**
 * Java engine (AudioEngine.Android) over the platform AudioRecord and AudioTrack. Its own thread
 * reads the microphone (mono PCM16 at the init sample rate) in slices of a tenth of a second. Each
 * slice gets the recorder action (the source block), then the noise mode's filters (before its band
 * levels) and the low-pass and equalizer stages (the recorded block); the player action makes what
 * the AudioTrack plays.
 */
public class AndroidAudioControl implements AudioControl {
    /**
     * Slices nobody has fetched are dropped, oldest first, past this count (5 s).
     */
    private static final int MAX_QUEUED_SLICES = 50;
    private static final List<Constants.FilterRange> BANDS = Constants.m_naSimpleFiltersRanges;

    private Debugger logger;
    private volatile WaveMarker recorderAction = null;
    private volatile WaveMarker currentAction = null;
    private boolean initialized = false;
    private boolean stayOpen = false;
    private int sampleRate;
    private int bufferBytes;
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private Thread recordThread;
    private volatile boolean running = false;

    private final Object sliceLock = new Object();
    private final ArrayDeque<short[][]> slices = new ArrayDeque<short[][]>();
    private short[] pendingSrc = null;
    private final double[] bandLevels = new double[BANDS.size()];
    private long sliceCount, lastSlice;

    private volatile double[] equalizer = null;
    private volatile int lowPassFrequency = 0;
    private volatile boolean equalizerEnabled = false;
    private volatile boolean highFrequencyCleaning = true;
    private volatile NoiseMode noiseMode = NoiseMode.No;
    private int recorderPos, playerPos;
    private volatile long lastDecreaseTime = 0;
    private FloatFFT_1D fft;
    private int fftLength;

    @Override
    public int init(long seconds, long sampleRate, long androidBufferEntries, Debugger protocolLogger) {
        int nErrorCode = 0;
        logger = protocolLogger;
        // As in the native engine, the samplers read this as samples per second.
        WaveBuffer.defaultLength = seconds;
        try {
            recorderAction = SilentWaveMarker.getInstance();
            currentAction = SilentWaveMarker.getInstance();
            this.sampleRate = (int) sampleRate;
            int minBytes = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            bufferBytes = Math.max(minBytes, (int) androidBufferEntries * 2);
            nErrorCode = openAudio();
            initialized = (nErrorCode == 0);
            logger.DebugPrint("AndroidAudioControl", "init " + seconds + " " + sampleRate + " " + androidBufferEntries + " rc=" + nErrorCode);
        } catch (Throwable e) {
            nErrorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.init", e);
        }
        return nErrorCode;
    }

    /**
     * 40 when the platform gives no microphone (RECORD_AUDIO not granted, or busy) or no output.
     */
    private int openAudio() {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            closeAudio();
            return 40;
        }
        return 0;
    }

    private void closeAudio() {
        if (audioRecord != null) {
            audioRecord.release();
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioRecord = null;
        audioTrack = null;
    }

    @Override
    public int start(int samplesInWAV) {
        int errorCode = 0;
        try {
            logger.DebugPrint("AndroidAudioControl", "start " + samplesInWAV);
            // A start while running restarts the audio, as SamplerBase asks after a second
            // without data.
            stopThread();
            synchronized (sliceLock) {
                slices.clear();
                pendingSrc = null;
                sliceCount = -1;
                lastSlice = -1;
            }
            audioRecord.startRecording();
            audioTrack.play();
            running = true;
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            }, "AndroidAudioControl");
            recordThread.setDaemon(true);
            recordThread.start();
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.start", e);
        }
        return errorCode;
    }

    private void stopThread() throws InterruptedException {
        running = false;
        if (recordThread != null) {
            recordThread.join(1000);
            recordThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    /**
     * Ends on a read error; the samplers then see no data and call start or reset.
     */
    private void recordLoop() {
        short[] input = new short[sampleRate / 10];
        try {
            while (running) {
                int read = audioRecord.read(input, 0, input.length);
                if (read <= 0) {
                    logger.DebugPrint("AndroidAudioControl", "AudioRecord.read " + read);
                    break;
                }
                processSlice(Arrays.copyOf(input, read));
            }
        } catch (Throwable e) {
            logger.DebugPrint("AndroidAudioControl.record", e);
        }
    }

    private void processSlice(short[] input) {
        short[] src = applyAction(false, recorderAction, input);
        int n = src.length;
        if (fft == null || fftLength != n) {
            fft = new FloatFFT_1D(n);
            fftLength = n;
        }
        float[] spectrum = new float[2 * n];
        for (int i = 0; i < n; i++) {
            spectrum[i] = src[i] / 32768f;
        }
        fft.realForwardFull(spectrum);
        boolean cleaned = cleanNoise(spectrum, n);

        // Each band level is the band's RMS in percent of full scale (Parseval over both halves).
        double binHz = (double) sampleRate / n;
        double[] levels = new double[BANDS.size()];
        for (int b = 0; b < levels.length; b++) {
            double power = 0;
            for (int k = (int) Math.ceil(BANDS.get(b).lowRange / binHz); k * binHz < BANDS.get(b).highRange && k <= n / 2; k++) {
                power += ((k == 0 || 2 * k == n) ? 1 : 2) * (spectrum[2 * k] * spectrum[2 * k] + spectrum[2 * k + 1] * spectrum[2 * k + 1]);
            }
            levels[b] = 100.0 * Math.sqrt(power) / n;
        }

        short[] recorded = src;
        if (applyFilters(spectrum, n) || cleaned) {
            fft.complexInverse(spectrum, true);
            recorded = new short[n];
            for (int i = 0; i < n; i++) {
                recorded[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(spectrum[2 * i] * 32768f)));
            }
        }
        short[] played = applyAction(true, currentAction, recorded);

        synchronized (sliceLock) {
            slices.add(new short[][]{recorded, src});
            if (slices.size() > MAX_QUEUED_SLICES) {
                slices.poll();
            }
            System.arraycopy(levels, 0, bandLevels, 0, levels.length);
            sliceCount++;
        }

        byte[] pcm = new byte[2 * played.length];
        for (int i = 0; i < played.length; i++) {
            pcm[2 * i] = (byte) played[i];
            pcm[2 * i + 1] = (byte) (played[i] >> 8);
        }
        // Not blocking: a full track drops this slice rather than hold up the microphone.
        audioTrack.write(pcm, 0, pcm.length, AudioTrack.WRITE_NON_BLOCKING);
    }

    /**
     * The noise mode's filters in turn, each with its params, on the magnitudes of bins 0..n/2 as
     * the one before left them; each bin's gain also goes to its mirror. False for No (no filters).
     */
    private boolean cleanNoise(float[] spectrum, int n) {
        NoiseMode mode = noiseMode;
        double[] magnitudes = new double[n / 2 + 1];
        for (int k = 0; k < magnitudes.length; k++) {
            magnitudes[k] = Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
        }
        ValueHolder<double[]> gains = new ValueHolder<double[]>();
        for (int i = 0; i < mode.filters.length; i++) {
            mode.filters[i].setParams(mode.params[i]);
            mode.filters[i].process(gains, magnitudes);
            for (int k = 0; k < magnitudes.length; k++) {
                magnitudes[k] *= gains.value[k];
                spectrum[2 * k] *= gains.value[k];
                spectrum[2 * k + 1] *= gains.value[k];
                if (k > 0 && 2 * k < n) {
                    spectrum[2 * (n - k)] *= gains.value[k];
                    spectrum[2 * (n - k) + 1] *= gains.value[k];
                }
            }
        }
        return mode.filters.length > 0;
    }

    /**
     * The low-pass cut (high-frequency cleaning) and the equalizer's band gains, on the full
     * spectrum. False when neither is on, so the slice is kept as it is.
     */
    private boolean applyFilters(float[] spectrum, int n) {
        int lowPass = lowPassFrequency;
        double[] gains = equalizerEnabled ? equalizer : null;
        boolean cut = highFrequencyCleaning && lowPass > 0;
        if (!cut && gains == null) {
            return false;
        }
        double binHz = (double) sampleRate / n;
        for (int k = 0; k < n; k++) {
            double frequency = Math.min(k, n - k) * binHz;
            double gain = (cut && frequency > lowPass) ? 0.0 : 1.0;
            for (int b = 0; gains != null && b < gains.length && b < BANDS.size(); b++) {
                if (frequency >= BANDS.get(b).lowRange && frequency < BANDS.get(b).highRange) {
                    gain *= gains[b];
                }
            }
            spectrum[2 * k] *= gain;
            spectrum[2 * k + 1] *= gain;
        }
        return true;
    }

    /**
     * A DoublePair passes the block on with gain x (y is not used by this engine); a WaveBuffer
     * replaces it with its samples in a loop. Silence gives the player zeros and leaves the
     * recorder's input as it is.
     */
    private short[] applyAction(boolean isPlayer, WaveMarker action, short[] block) {
        if (action instanceof DoublePair) {
            double gain = ((DoublePair) action).x;
            int peak = 1;
            for (short s : block) {
                peak = Math.max(peak, Math.abs(s));
            }
            if (peak * gain > Short.MAX_VALUE) {
                // The limiter lowers the gain so the block does not clip, and notes when.
                gain = Short.MAX_VALUE / (double) peak;
                if (isPlayer) {
                    lastDecreaseTime = System.currentTimeMillis();
                }
            }
            short[] out = new short[block.length];
            for (int i = 0; i < block.length; i++) {
                out[i] = (short) Math.round(block[i] * gain);
            }
            return out;
        }
        if (action instanceof WaveBuffer) {
            WaveBuffer wave = (WaveBuffer) action;
            short[] out = new short[block.length];
            int length = (wave.samples == null) ? 0 : (int) Math.min(wave.length, wave.samples.length);
            int pos = isPlayer ? playerPos : recorderPos;
            for (int i = 0; i < out.length && length > 0; i++) {
                pos = pos % length;
                out[i] = wave.samples[pos++];
            }
            if (isPlayer) {
                playerPos = pos;
            } else {
                recorderPos = pos;
            }
            return out;
        }
        return isPlayer ? new short[block.length] : block;
    }

    @Override
    public boolean advanceSlice(double[] frequencyTab) {
        boolean didAdvance = false;
        synchronized (sliceLock) {
            System.arraycopy(bandLevels, 0, frequencyTab, 0, Math.min(bandLevels.length, frequencyTab.length));
            if (sliceCount > lastSlice) {
                didAdvance = true;
                lastSlice = sliceCount;
            }
        }
        return didAdvance;
    }

    /**
     * The next recorded block, or null when none is waiting. Its source block is kept for
     * getSampleSrc.
     */
    @Override
    public int getSample(ValueHolder<short[]> sampleHolder) {
        synchronized (sliceLock) {
            short[][] slice = slices.poll();
            sampleHolder.value = (slice == null) ? null : slice[0];
            pendingSrc = (slice == null) ? null : slice[1];
        }
        return 0;
    }

    @Override
    public int getSampleSrc(ValueHolder<short[]> sampleHolder) {
        synchronized (sliceLock) {
            sampleHolder.value = pendingSrc;
            pendingSrc = null;
        }
        return 0;
    }

    @Override
    public int setRecorderAction(WaveMarker newAction) {
        if (recorderAction != newAction) {
            recorderAction = newAction;
            recorderPos = 0;
        }
        return 0;
    }

    @Override
    public int setCurrentAction(WaveMarker newAction) {
        return setCurrentActionWithOld(newAction, null);
    }

    @Override
    public int setCurrentActionWithOld(WaveMarker newAction, ValueHolder<WaveMarker> old) {
        if (currentAction != newAction) {
            if (old != null) {
                old.value = currentAction;
            }
            currentAction = newAction;
            playerPos = 0;
        }
        return 0;
    }

    @Override
    public int setDoAudioEqualizerEnabled(boolean equalSound) {
        logger.DebugPrint("AndroidAudioControl", "setDoAudioEqualizer " + equalSound);
        equalizerEnabled = equalSound;
        return 0;
    }

    /**
     * coefficients[i] is the gain of band i; highLowBandIndex is the low-pass frequency in Hz.
     */
    @Override
    public int applyEqualizer(double[] coefficients, int highLowBandIndex, boolean isVolumeIncreased, double frequencyPeakPhase, int energyStaysAtHigher) {
        equalizer = coefficients;
        lowPassFrequency = highLowBandIndex;
        return 0;
    }

    @Override
    public int setHighFrequencyCleaning(boolean shouldClean) {
        logger.DebugPrint("AndroidAudioControl", "setDoCleanHighFrequencies" + shouldClean);
        highFrequencyCleaning = shouldClean;
        return 0;
    }

    /**
     * The noise mode whose filters clean the following slices.
     */
    @Override
    public int setCleanParameters(NoiseMode clean) {
        logger.DebugPrint("AndroidAudioControl", "setCleanParameters " + clean);
        noiseMode = clean;
        return 0;
    }

    /**
     * This engine has no shifting, chopper or volume-multiply stage: these settings are logged
     * and accepted.
     */
    @Override
    public int setShiftingEnabled(boolean shouldShift) {
        logger.DebugPrint("AndroidAudioControl", "setDoShifting " + shouldShift);
        return 0;
    }

    @Override
    public int setChopperEnabled(boolean shouldChop) {
        logger.DebugPrint("AndroidAudioControl", "setDoChopperShifting " + shouldChop);
        return 0;
    }

    @Override
    public int setMultiplyByVolume(boolean shouldMultiply) {
        logger.DebugPrint("AndroidAudioControl", "setDoMultiplyAudioByVolume" + shouldMultiply);
        return 0;
    }

    /**
     * Replaces the samples by the magnitudes of their spectrum, bin k at k * rate / length Hz.
     */
    @Override
    public int runFft(float[] monoOrderByFrequency) {
        int errorCode = 0;
        try {
            int n = monoOrderByFrequency.length;
            float[] spectrum = Arrays.copyOf(monoOrderByFrequency, 2 * n);
            new FloatFFT_1D(n).realForwardFull(spectrum);
            for (int k = 0; k < n; k++) {
                monoOrderByFrequency[k] = (float) Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
            }
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.runFft", e);
        }
        return errorCode;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Seconds since the limiter last lowered the played volume; Long.MAX_VALUE if it never did.
     */
    @Override
    public long getLastDecreaseVolume() {
        long last = lastDecreaseTime;
        return (last == 0) ? Long.MAX_VALUE : (System.currentTimeMillis() - last) / 1000;
    }

    /**
     * Returns both actions to silence; the audio itself stops unless it is to stay open.
     */
    @Override
    public int stopRecording() {
        int errorCode = 0;
        setRecorderAction(SilentWaveMarker.getInstance());
        setCurrentAction(SilentWaveMarker.getInstance());
        try {
            if (!stayOpen) {
                stopThread();
            }
            logger.DebugPrint("AndroidAudioControl", "stopRecording");
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.stopRecording", e);
        }
        return errorCode;
    }

    /**
     * Stops the audio and releases the recorder and the track; init opens them again.
     */
    @Override
    public int stop() {
        int errorCode = 0;
        try {
            stopThread();
            closeAudio();
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.stop", e);
        }
        initialized = false;
        return errorCode;
    }

    /**
     * Hard reset: the recorder and the track are opened anew, and restarted if they ran.
     */
    @Override
    public int reset() {
        int errorCode = 0;
        try {
            boolean wasRunning = running;
            stopThread();
            closeAudio();
            errorCode = openAudio();
            if (errorCode == 0 && wasRunning) {
                errorCode = start(-1);
            }
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("AndroidAudioControl.reset", e);
        }
        return errorCode;
    }

    @Override
    public int setStayOpen(boolean doStay) {
        logger.DebugPrint("AndroidAudioControl", "setStayOpen" + doStay);
        stayOpen = doStay;
        return 0;
    }
}
