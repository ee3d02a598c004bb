/*
 * Runs the listener check. The base loop runs with no time limit, and each frame from the audio
 * control passes through a sliding-window filter whose aggregate sets a conversation flag reported
 * to the callback. startSample opens a measurement window of durationSeconds, during which a
 * second filter also takes each frame and the recorded chunks are kept. When the window ends,
 * onSampleTick aggregates that filter, estimates noise from the tail of the raw buffer, encodes
 * the kept chunks as WAV and hands a SampleResult to the callback. Closing the progress dialog
 * without completion aborts the window, and no result is delivered.
 */
package com.quanerel;

import android.content.Context;

import com.teltevo.SignalStats;
import com.teltevo.SlidingWindowBuffer;
import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.VoiceUtils.wave.WaveBuffer;
import com.teltevo.config.Constants;
import com.teltevo.filter.NoiseMode;
import com.teltevo.pipegraph.WavEncoder;
import com.teltevo.velocity.VelocityPreset;
import com.pelvevex.R;
import com.pelvevex.SamplingDialogFragment;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.MainController;

import java.util.ArrayList;

public class ListenerSampler extends SamplerBase {
    /**
     * Receives frame updates and window results; when it is null, no result is built.
     */
    private SampleCallback callback;
    /**
     * Start of the current window, set by startSample; it is separate from the loop start time
     * passed to onSampleTick.
     */
    private long startTime;
    private int count;

    public ListenerSampler(SampleCallback sampleCallback) {
        this.callback = sampleCallback;
    }

    /**
     * Values handed to onResult: lowLevel and lowPass both receive the aggregated low-pass level,
     * snr receives the high level, and wave stays null if encoding fails.
     */
    public static class SampleResult {
        public double lowLevel;
        public double highLevel;
        public double lowPass;
        public double noise;
        public double snr;
        public byte[] wave;
    }

    public interface SampleCallback {
        int onResult(SampleResult result);

        int onProgress(boolean isCompleted, long elapsed);

        int onFrame(double[] raw, double[] filtered, double lowPassLevel, boolean isConversation);
    }

    /**
     * Progress dialog callback: a close without completion sets aborted, and the next tick acts on
     * it.
     */
    private SamplingDialogFragment.OnSamplingFinishedListener listenerCallback = new SamplingDialogFragment.OnSamplingFinishedListener() {
        @Override
        public void onFinished(boolean completed) {
            aborted = !completed;
        }
    };

    private boolean sampling = false;
    private boolean aborted = false;
    private int durationSeconds = 2;
    private int unusedCounter = 0;
    /**
     * Second filter, built fresh by startSample for each window and dropped when the window ends
     * or aborts.
     */
    private SlidingWindowBuffer filter2;
    /**
     * Recorded chunks for the current window; startSample clears it and onSamples fills it.
     */
    private ArrayList<short[]> waveChunks = new ArrayList<short[]>();

    /**
     * Raises the volume to at least 60% and only logs a failure there. It then starts a new
     * sample, and only if that succeeds builds the frame filter from the velocity preset's filter
     * count. The startNewSample code is returned.
     */
    @Override
    public int initialize() {
        int errorCode;
        AppState appState = AppGlobals.getInstance().getState();
        errorCode = setVolume(60);
        if (errorCode != 0) {
            AppGlobals.log("failed to set volume to 60%.");
        }

        errorCode = appState.startNewSample();
        if (errorCode != 0) {
            AppGlobals.log("CreatePipeRecord error, nRc=" + errorCode);
        } else {
            ValueHolder<VelocityPreset> preset = new ValueHolder<VelocityPreset>();
            VelocityPreset.getVelocityPreset(appState.getVelocity().getValue(), preset);
            filter = new SlidingWindowBuffer(preset.value.m_naFilters.length, 70);
        }
        return errorCode;
    }

    @Override
    protected int onSampleTick(long startTime, boolean stream) {
        int errorCode = 0;
        AppGlobals.getInstance().getState();
        if (sampling) {
            if (aborted) {
                AppGlobals.log("sample has aborted. stop calculate.");
                sampling = false;
                filter2 = null;
            } else if (System.currentTimeMillis() > this.startTime + durationSeconds * 1000) {
                AppGlobals.log("finish single listener sample.");
                sampling = false;
                if (callback != null) {
                    SampleResult result = new SampleResult();
                    ValueHolder<Double> lowPassLevel = new ValueHolder();
                    ValueHolder<Double> highLevel = new ValueHolder();
                    ValueHolder<Double> noiseLevel = new ValueHolder();
                    ValueHolder<byte[]> tempWave = new ValueHolder();
                    ValueHolder<Integer> conversationWeight = new ValueHolder<Integer>();
                    // Aggregates over the frames pushed to filter2 during the window.
                    this.filter2.aggregate(lowPassLevel, highLevel, conversationWeight);
                    result.lowLevel = lowPassLevel.value / 1;
                    result.highLevel = highLevel.value;
                    result.lowPass = lowPassLevel.value / 1;
                    result.snr = highLevel.value;

                    // Noise is estimated over the last durationSeconds × 8000 buffered samples, or
                    // over all of them if there are fewer. With duration 2, bufferPos 50000 gives
                    // start 34000 and length 16000, while bufferPos 10000 gives start 0 and length
                    // 10000.
                    int noiseSampleStart = Math.max(bufferPos - durationSeconds * 8000, 0);
                    int noiseSampleLength = Math.min(durationSeconds * 8000, bufferPos);
                    // If the estimate fails, noise stays at 0.0.
                    if (SignalStats.estimateNoiseLevel(buffer, noiseSampleStart, noiseSampleLength, noiseLevel) == 0) {
                        result.noise = noiseLevel.value;
                    }

                    // An encoding failure is logged and leaves wave null. The result is still
                    // delivered, but the non-zero errorCode is returned and ends the base loop.
                    errorCode = WavEncoder.writeWavChunks(tempWave, waveChunks, (int) WaveBuffer.defaultLength);
                    if(errorCode != 0) {AppGlobals.log("listener sample cant get the wave data.");} else {
                        result.wave = tempWave.value;
                    }
                    callback.onResult(result);
                    filter2 = null;
                }
            }
        }

        // keep only the latest samples when the buffer is nearly full
        if (bufferPos > 2752512) {
            // Moves the newest 6291 samples to the front and continues from there, so the loop
            // with no time limit can keep writing.
            System.arraycopy(buffer, bufferPos - 6291, buffer, 0, 6291);
            bufferPos = 6291;
        }
        return errorCode;
    }

    @Override
    protected int encodeChunks(ValueHolder<byte[]> outputBuffer) {
        return 0;
    }

    /**
     * The low-pass value comes from the sample info; the worker's noise mode override, when set,
     * takes precedence over the app's noise mode.
     */
    @Override
    protected int configureRecording(ValueHolder<Integer> lowPassOut, ValueHolder<NoiseMode> noiseModeOut, ValueHolder<Integer> minSamplesOut) {
        AppState appState = AppGlobals.getInstance().getState();
        lowPassOut.value = appState.getSampleInfo().getLowPassParam();
        minSamplesOut.value = (int) WaveBuffer.defaultLength;
        if (((CWorker) appState).noiseModeOverride != null) {
            noiseModeOut.value = ((CWorker) appState).noiseModeOverride;
        } else {
            noiseModeOut.value = appState.getNoiseMode();
        }
        return 0;
    }

    @Override
    protected int onEncoded(byte[] encoded) {
        return 0;
    }

    /**
     * Chunks are kept only while a window is open and not aborted.
     */
    @Override
    protected int onSamples(short[] recordedData) {
        if (sampling && !aborted)
            waveChunks.add(recordedData);
        return 0;
    }

    /**
     * Never reports time up, so the loop ends only on a stop or an error.
     */
    @Override
    protected boolean isTimeUp(long startTime) {
        return false;
    }

    /**
     * Progress shows only during a window and when enabled; any exception is logged and yields
     * false.
     */
    @Override
    protected boolean showProgress() {
        boolean result = false;

        AppState appState = AppGlobals.getInstance().getState();
        try {
            if (sampling)
                result = appState.isProgressEnabled();
        } catch (Throwable th) {
            AppGlobals.logError(th); //Program Error
        }
        return result;
    }

    /**
     * True only outside a window and with volume adjust enabled, which lets the base loop play its
     * volume-scaled tone.
     */
    @Override
    protected boolean canFinish() {
        boolean result = false;
        try {
            if (AppGlobals.getInstance().getState().isVolumeAdjustEnabled()) {
                if (!sampling)
                    result = true;
            }
        } catch (Throwable th) {
            AppGlobals.logError(th); //Program Error
        }
        return result;
    }

    /**
     * False keeps the base loop from collecting source chunks; encodeChunks returns 0 and leaves
     * the output empty.
     */
    @Override
    protected boolean keepsSamples() {
        return false;
    }

    @Override
    protected int onFrame() {
        AppState appState = AppGlobals.getInstance().getState();
        AppGlobals.getInstance().getActivity();

        // Six values per slice; nothing is processed when advanceSlice returns false.
        double[] input = new double[6];
        AudioControl audioControl = ((CWorker) appState).audioControl;
        if (audioControl.advanceSlice(input)) {
            double[] output = new double[input.length];
            filter.push(input, output);
            // filter2 sees frames only during an open window, and its output is discarded.
            if (sampling && filter2 != null) {
                double[] dummy = new double[input.length];
                filter2.push(input, dummy);
            }
            if (callback != null) {
                ValueHolder<Double> lowPass = new ValueHolder<Double>();
                ValueHolder<Integer> weight = new ValueHolder<Integer>();
                filter.aggregate(lowPass, null, weight);
                // A frame counts as conversation when the weight exceeds 35 or the low-pass level
                // reaches 1.0; weight 40 gives true, while weight 20 with level 0.5 gives false.
                boolean isConversation = (weight.value != null && weight.value > 35) || lowPass.value >= 1.0;
                callback.onFrame(input, output, lowPass.value, isConversation);
            }
        }
        return 0;
    }

    @Override
    protected int onFinish() {
        AppGlobals.getInstance().getState();
        AppGlobals.getInstance().getActivity();

        return 0;
    }

    public boolean isSampling() {
        return sampling;
    }

    /**
     * Opens a measurement window and shows its progress dialog. Returns 0 without change when a
     * window is already open, and EC_ExceptionOccur on an exception.
     */
    public int startSample() {
        int errorCode = 0;
        AppState appState = AppGlobals.getInstance().getState();

        try {
            if (sampling) {
                AppGlobals.log("User try to take sample when already sampling");
                return errorCode;
            }

            // Window state is set before filter2 exists; onFrame checks filter2 for null, so
            // frames arriving in between are not pushed to it.
            this.sampling = true;
            this.aborted = false;
            this.startTime = System.currentTimeMillis();
            this.count = 0;
            this.waveChunks.clear();

            ValueHolder<VelocityPreset> preset = new ValueHolder<VelocityPreset>();
            VelocityPreset.getVelocityPreset(appState.getVelocity().getValue(), preset);
            this.filter2 = new SlidingWindowBuffer(preset.value.m_naFilters.length, -1);

            // Checked after sampling is set, because showProgress returns false otherwise; the
            // dialog runs on the UI thread and reports back through listenerCallback.
            if (showProgress()) {
                final MainController pMainActivity = AppGlobals.getInstance().getActivity();
                pMainActivity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Context context = (Context) pMainActivity;
                        String message = context.getString(R.string.sampling);
                        int progressColor = R.color.blue;
                        int sampleCount = 1;
                        int totalSeconds = durationSeconds;
                        pMainActivity.showSamplingProgress(totalSeconds, sampleCount, message, progressColor, ListenerSampler.this.listenerCallback);
                    }
                });
            }
        } catch (Throwable th) {
            errorCode = Constants.EC_ExceptionOccur; //Unknown program error
            AppGlobals.logError(th);
        }
        return errorCode;
    }
}
