/*
 * Runs one sampling session through takeCorrelationSample. It checks the audio control and task,
 * calls the subclass's initialize and configureRecording, applies cleaning and equalizer settings,
 * starts audio and optionally shows a progress dialog. It then loops takeSample until the state
 * leaves Running, a step fails, or isTimeUp. Each step lets the subclass act through onSampleTick,
 * copies recorded shorts into buffer, and optionally collects source chunks into chunks; it also
 * restarts audio after empty reads and sets volume and tone actions. stopSample, called from
 * outside the loop, moves the state to Stopping and waits for Idle; afterwards onFinish,
 * encodeChunks and onEncoded produce the output.
 */
package com.quanerel;

import android.content.Context;

import com.teltevo.SlidingWindowBuffer;
import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.VoiceUtils.wave.DoublePair;
import com.teltevo.VoiceUtils.wave.SilentWaveMarker;
import com.teltevo.VoiceUtils.wave.SquareWaveSource;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.R;
import com.pelvevex.SamplingDialogFragment;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.CWorker;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.TestMode;
import com.rentatro.PlayerStatus;

import java.util.ArrayList;

public abstract class SamplerBase {
    /**
     * Evaluates to 12.
     */
    public final static int ALIGNMENT = Math.round(3.0f) * 4;
    /**
     * Size in shorts (3 × 1024 × 1024) of the buffer allocated for each run.
     */
    protected final int chunks4MTM = 3 * 1024 * 1024;
    /**
     * Running while the loop runs, Stopping once stopSample asks it to end, Idle otherwise; writes
     * go through stateLock, while the loop reads it without the lock.
     */
    private ValueHolder<PlayerStatus.State> state = new ValueHolder<PlayerStatus.State>(PlayerStatus.State.Idle);
    private final Object stateLock = new Object();
    /**
     * Set by stopSample; a true value skips onFinish and turns a clean run into error 30.
     */
    public ValueHolder<Boolean> stopRequest = new ValueHolder<Boolean>();
    protected SlidingWindowBuffer filter = null;
    protected int sampleSeconds = 5;
    /**
     * Lead-in before timed recording; subclasses set it in initialize.
     */
    protected int offsetSeconds = 0;
    /**
     * Counts consecutive empty reads, and resetCount counts the restarts made for them; both drop
     * to 0 when data arrives.
     */
    private int idleCount = 0;
    private int resetCount = 0;
    /**
     * Next write position in buffer; reset to 0 at the start of each run.
     */
    protected int bufferPos;
    protected ArrayList<short[]> chunks = new ArrayList<short[]>();
    protected short[] buffer = null;

    /**
     * The dialog's flag is inverted before reaching stopSample, so true stops without setting
     * stopRequest and false sets it.
     */
    private SamplingDialogFragment.OnSamplingFinishedListener stateListener = new SamplingDialogFragment.OnSamplingFinishedListener() {
        @Override
        public void onFinished(boolean terminated) {
            try {
                SamplerBase.this.stopSample(!terminated);
            } catch (Throwable th) {
                AppGlobals.logError(th); //Program Error
            }
        }
    };

    /**
     * One loop step. The subclass acts first, then recorded and source data are read. An empty
     * read leads to an audio restart; a full read runs onFrame and adjusts volume and tone. A
     * non-zero return ends the loop.
     */
    private int takeSample(boolean record, long startTime) throws InterruptedException {
        AppState appState = AppGlobals.getInstance().getState();
        AudioControl audioControl = ((CWorker) appState).audioControl;

        int errorCode = 0;

        boolean usingSamples = keepsSamples();
        ValueHolder<Integer> recordReadSize = new ValueHolder<Integer>(0);
        // Space left is measured before onSampleTick, which may move bufferPos.
        int maxRemain = buffer.length - bufferPos - 1;

        if (record && System.currentTimeMillis() >= offsetSeconds + startTime) {
            audioControl.setCurrentAction(SquareWaveSource.getInstance());
        }

        // A non-zero code from the subclass tick skips reading altogether.
        errorCode = onSampleTick(startTime, record);

        if (errorCode == 0) {
            ValueHolder<short[]> recorderData = new ValueHolder<short[]>();
            recordReadSize.value = 0;
            // Only a zero return with data counts as a read; otherwise recordReadSize stays 0 and
            // the step is treated as idle below.
            if (audioControl.getSample(recorderData) == 0) {
                if (recorderData.value != null) {
                    if (maxRemain < recorderData.value.length) {
                        AppGlobals.log("TakeSampleRecord, getRecordedData need more " + (recorderData.value.length - maxRemain));
                    }
                    recordReadSize.value = recorderData.value.length;
                    System.arraycopy(recorderData.value, 0, buffer, bufferPos, recordReadSize.value);
                    bufferPos += recordReadSize.value;
                    onSamples(recorderData.value);
                }
            }

            ValueHolder recorderSrcData = new ValueHolder();

            // errorCode takes this call's result, so a failure here ends the loop even after a
            // good read.
            errorCode = audioControl.getSampleSrc(recorderSrcData);
            if (errorCode == 0 && usingSamples) {
                if (recorderSrcData.value != null) {
                    ((ArrayList) chunks).add(recorderSrcData.value);
                }
            }
        }

        if (errorCode != 0) AppGlobals.log("cVoice.GetRecorderData error " + errorCode);

        if (errorCode == 0) {
            // Each empty read sleeps 100 ms. The first restart comes on the 10th empty read in a
            // row and later ones on every 9th; after more than 3 restarts, every empty read also
            // does a hard reset.
            if (recordReadSize.value == 0) {
                Thread.sleep(100);
                if (resetCount > 3) {
                    audioControl.reset();
                    AppGlobals.log("thread: " + Thread.currentThread().getName() + " Hard reset");
                }
                if (idleCount > 8) {
                    idleCount = 0;
                    resetCount++;
                    audioControl.start(record ? 2000 : -1);
                    AppGlobals.log("thread: " + Thread.currentThread().getName());
                }
                idleCount++;
            } else {
                idleCount = 0;
                resetCount = 0;
                errorCode = onFrame();
                if (errorCode == 0) {
                    long timeChange = audioControl.getLastDecreaseVolume();
                    // Passes a ready flag that holds only when the subclass allows finishing and
                    // the last volume decrease is under 10.
                    appState.updateVolumeState(canFinish() && timeChange < 10, timeChange);

                    if (canFinish()) {
                        if (4000 + 0 < System.currentTimeMillis()) {
                            // Tone strength scales with volume; volume 30 of 60 gives 0.5 and a
                            // pair of 4.0 and 20.0.
                            double strength = ((double) appState.getVolume()) / appState.getMaxVolume();
                            audioControl.setCurrentAction(DoublePair.getOrCreate(8.0 * strength, 20 * 1.0));
                            if (appState.isRecorderAdjustEnabled()) {
                                audioControl.setRecorderAction(DoublePair.getOrCreate(8 * strength, 20 * 1.0));
                            }
                        }
                    } else {
                        // Outside correlation mode, a subclass that cannot finish gets the
                        // recorder silenced, and the output too when not recording.
                        if (appState.getTestMode().getState() != AppMode.CORRELATION) {
                            audioControl.setRecorderAction(SilentWaveMarker.getInstance());
                            if (!record)
                                audioControl.setCurrentAction(SilentWaveMarker.getInstance());
                        }
                    }
                }
            }
        }

        return errorCode;
    }

    /**
     * Returns 40 when the audio control is missing or unsupported, 15 when there is no task, and 0
     * otherwise.
     */
    private int checkRecorder() {
        AppState appState = AppGlobals.getInstance().getState();

        int errorCode = 0;
        AudioControl audioControl = ((CWorker) appState).audioControl;
        if (audioControl == null) {
            AppGlobals.log("cVoice is null");
            return 40;
        } else if (!audioControl.isSupported()) {
            AppGlobals.log("cVoice is not OK");
            return 40;
        }

        if (errorCode == 0) {
            if (appState.getTask() == null) {
                AppGlobals.log("cTask is null");
                return 15;
            }
        }

        return errorCode;
    }

    public abstract int initialize();

    /**
     * Only raises the volume. Example: max 15 and 60 percent give a threshold of 9, so a level of
     * 5 is raised to 9, and 13 is returned if the level still reads below 9.
     */
    protected int setVolume(int percent) {
        int errorCode;
        AppState appState = AppGlobals.getInstance().getState();
        try {
            int currentVolume = appState.getVolume();
            int volumeThreshold = (int) (appState.getMaxVolume() * percent / 100.0);
            if (currentVolume < volumeThreshold) {
                appState.setVolumeLevel(volumeThreshold);
            }
            if (appState.getVolume() < volumeThreshold) {
                errorCode = 13; //Cannot set the requested volume
            } else {
                errorCode = 0; //Succes
            }
        } catch (Throwable th) {
            errorCode = Constants.EC_ExceptionOccur; //Unknown program error
            AppGlobals.logError(th);
        }

        return errorCode;
    }

    /**
     * Called once per loop step, before the read; stream receives takeSample's record flag.
     */
    protected abstract int onSampleTick(long startTime, boolean stream);

    protected abstract int encodeChunks(ValueHolder<byte[]> outputBuffer);

    protected abstract int configureRecording(ValueHolder<Integer> lowPassOut, ValueHolder<NoiseMode> noiseModeOut, ValueHolder<Integer> minSamplesOut);

    protected abstract int onEncoded(byte[] encoded);

    /**
     * Applies the equalizer with test data and the subclass's recording settings, then clears the
     * frame filter. The code from configureRecording is returned, and the equalizer is applied
     * whatever that code is.
     */
    public int fillBuffer(double[] testData) {
        int errorCode;
        try {
            AppState appState = AppGlobals.getInstance().getState();
            AudioControl audioControl = ((CWorker) appState).audioControl;
            ValueHolder<Integer> lowPass = new ValueHolder<Integer>();
            ValueHolder<NoiseMode> preFilterNoiseMode = new ValueHolder<NoiseMode>();
            ValueHolder<Integer> minSamples = new ValueHolder<Integer>();
            errorCode = configureRecording(lowPass, preFilterNoiseMode, minSamples);
            audioControl.applyEqualizer(testData, lowPass.value, appState.getEqualizerParam(), appState.getEqualizerTimeMs() / 1000.0, minSamples.value);
            if (filter != null)
                filter.clear();
        } catch (Throwable th) {
            errorCode = Constants.EC_ExceptionOccur; //Unknown program error
            AppGlobals.logError(th);
        }

        return errorCode;
    }

    protected abstract int onSamples(short[] recordedData);

    /**
     * Called from outside the sampling loop; ends it by moving the state from Running to Stopping
     * and waiting for the loop to reach Idle.
     */
    public void stopSample(boolean terminate) {
        try {
            final MainController pMainActivity = AppGlobals.getInstance().getActivity();

            AppGlobals.log("==> StopSample" + (terminate ? ", Aborted" : ""));

            // Recorded before the state changes, so the run's final checks see it.
            stopRequest.value = terminate;
            if (pMainActivity != null) {
                pMainActivity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pMainActivity.dismissSamplingProgress();
                        } catch (Throwable th) {
                            AppGlobals.logError(th); //Program Error
                        }
                    }
                });
            }

            if (state.value == PlayerStatus.State.Running) {
                synchronized (stateLock) {
                    // Re-checked under the lock because the loop may have set Idle since the
                    // unlocked test.
                    if (state.value == PlayerStatus.State.Running)
                        state.value = PlayerStatus.State.Stopping;
                }

                // Waits at most 100 × 10 ms, about one second.
                for (int timeout = 0; timeout < 100; timeout++) {
                    if (state.value != PlayerStatus.State.Idle) {
                        Thread.sleep(10);
                    } else {
                        break;
                    }
                }
            }

            // The state ends Idle either way; a loop that has not stopped is only logged.
            synchronized (stateLock) {
                if (state.value != PlayerStatus.State.Idle) {
                    AppGlobals.log("Sampling thread did not stopped gracefully");
                }
                state.value = PlayerStatus.State.Idle;
            }
        } catch (Throwable th) {
            AppGlobals.logError(th); //Program Error
        }
    }

    protected abstract boolean isTimeUp(long startTime);

    /**
     * Fills output through encodeChunks and returns 0, the first non-zero code from a step, 30 for
     * a requested stop, or EC_ExceptionOccur on an exception.
     */
    public int takeCorrelationSample(ValueHolder<byte[]> output) {
        AppState appState = AppGlobals.getInstance().getState();
        bufferPos = 0;
        int errorCode = 0;
        AudioControl audioControl = ((CWorker) appState).audioControl;

        try {
            synchronized (stateLock) {
                state.value = PlayerStatus.State.Running;
            }

            // Cleared at the start, so only a stop made during this run counts.
            stopRequest.value = false;
            // Runs before initialize, which may use the audio control.
            errorCode = checkRecorder();

            if (errorCode == 0) {
                errorCode = initialize();
            }

            if (errorCode == 0) {
                // A fresh buffer each run, sized chunks4MTM.
                buffer = new short[chunks4MTM];
                ValueHolder<Integer> lowPass = new ValueHolder<Integer>();
                ValueHolder<NoiseMode> preFilterNoiseMode = new ValueHolder<NoiseMode>();
                ValueHolder<Integer> minSamples = new ValueHolder<Integer>();
                errorCode = configureRecording(lowPass, preFilterNoiseMode, minSamples);
                // A positive override replaces the subclass's low-pass value.
                if (appState.getLowPassOverride() > 0) {
                    lowPass.value = appState.getLowPassOverride();
                }
                audioControl.setCleanParameters(preFilterNoiseMode.value);
                if (appState.getEqualizerValues() != null) {
                    audioControl.applyEqualizer(appState.getEqualizerValues(), lowPass.value, appState.getEqualizerParam(), appState.getEqualizerTimeMs() / 1000.0, minSamples.value);
                }
            }

            if (errorCode == 0) {
                audioControl.start(-1);
            }

            if (errorCode == 0) {
                long startTime = System.currentTimeMillis();

                if (showProgress()) {
                    final MainController pMainActivity = AppGlobals.getInstance().getActivity();
                    if (pMainActivity != null) {
                        pMainActivity.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog counts the configured samples only in correlation
                                // test mode; with offset 5 and 6 sample seconds it shows 11
                                // seconds.
                                int sampleCount = 1;
                                if (appState != null) {
                                    TestMode testMode = appState.getTestMode();
                                    if (testMode == TestMode.CORRELATION)
                                        sampleCount = appState.getSampleCount();
                                }

                                int totalSeconds = offsetSeconds + sampleSeconds;
                                Context context = (MainActivity) pMainActivity;
                                String message = context.getString(R.string.sampling);
                                int progressColor = R.color.green_dark;
                                pMainActivity.showSamplingProgress(totalSeconds, sampleCount, message, progressColor, SamplerBase.this.stateListener);
                            }
                        });
                    }
                }

                // Ends on a stop (state leaves Running), a non-zero step code, or isTimeUp.
                while (state.value == PlayerStatus.State.Running && errorCode == 0 && !this.isTimeUp(startTime)) {
                    errorCode = takeSample(false, startTime);
                }
            }

            // Recording is also stopped in finally, so an exception still stops it.
            if (audioControl != null)
                audioControl.stopRecording();

            if (errorCode == 0) {
                // A stop request skips onFinish, but encodeChunks still runs.
                if (!stopRequest.value) {
                    errorCode = onFinish();
                }
                if (errorCode == 0) {
                    errorCode = encodeChunks(output);
                }
            }
            synchronized (stateLock) {
                state.value = PlayerStatus.State.Idle;
            }
        } catch (Throwable th) {
            errorCode = Constants.EC_ExceptionOccur; //Unknown program error
            AppGlobals.logError(th);
        } finally {
            if (audioControl != null)
                audioControl.stopRecording();
            synchronized (stateLock) {
                state.value = PlayerStatus.State.Idle;
            }
        }

        // A requested stop turns an otherwise clean run into 30.
        if (errorCode == 0 && stopRequest.value) {
            errorCode = 30;
        }

        // onEncoded runs only when encodeChunks produced output.
        if (errorCode == 0 && output.value != null) {
            errorCode = onEncoded(output.value);
        }

        final int maxVolume = appState.getMaxVolume();
        final int volume = appState.getVolume();
        // Example: volume 9 of 15 logs 60%.
        AppGlobals.log(String.format("Volume level %d [%d%%]", volume, volume * 100 / maxVolume) + "");
        AppGlobals.log("TakeCorrelationSampleRecord terminated with nRc=" + errorCode);

        return errorCode;
    }

    protected abstract boolean showProgress();

    /**
     * True enables the volume-scaled tone and the ready flag passed to updateVolumeState.
     */
    protected abstract boolean canFinish();

    /**
     * True makes each step append the source data to chunks.
     */
    protected abstract boolean keepsSamples();

    protected abstract int onFrame();

    protected abstract int onFinish();

    /**
     * Clears the frame filter; an exception gives EC_ExceptionOccur.
     */
    public int release() {
        int nRc = 0;

        try {
            if (filter != null)
                filter.clear();
        } catch (Throwable th) {
            nRc = Constants.EC_ExceptionOccur; //Unknown program error
            AppGlobals.logError(th);
        }
        return nRc;
    }
}
