/*
 * Implements AudioControl by forwarding each operation to native methods of a library that init
 * loads by name. init must run first: it sets the logger that the logging and catch paths use,
 * loads the library, sets both actions to the silent marker, and marks the control initialized
 * only when native initialization returns 0. The player action and recorder action are stored as
 * WaveMarker references, and the native side is called only when a new marker differs by
 * reference; applyAction then picks the native call by the marker's subclass. lastSlice tracks the
 * native slice counter, so advanceSlice reports only slices not yet seen. Most setters turn a
 * Throwable into EC_ExceptionOccur.
 */
package com.teltevo.VoiceUtils;

import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.wave.DoublePair;
import com.teltevo.VoiceUtils.wave.SilentWaveMarker;
import com.teltevo.VoiceUtils.wave.WaveBuffer;
import com.teltevo.VoiceUtils.wave.WaveMarker;
import com.teltevo.config.Constants;
import com.teltevo.log.Debugger;
import com.teltevo.filter.FilterParams;
import com.teltevo.filter.NoiseMode;

public class SuperPowerAudioControl implements AudioControl {
    /**
     * Assigned only in init, so any method that logs needs init to have run.
     */
    private Debugger logger;
    /**
     * Marker last applied to the recorder side (isPlayer false). currentAction holds the player
     * side (isPlayer true). Both are null until init sets them to the silent singleton.
     */
    private WaveMarker recorderAction = null;
    private WaveMarker currentAction = null;
    private boolean initialized = false;
    /**
     * lastSlice is the highest slice counter accepted by advanceSlice. init and start reset it,
     * together with startSlice, to -1, so a counter of 0 counts as new.
     */
    private long lastSlice, startSlice;

    /**
     * init passes channelCount as the third argument; the interface calls this value
     * androidBufferEntries.
     */
    private native int InitSPSDK(long seconds, long sampleRate, long channelCount);

    private native int SetSilent(boolean isPlayer);

    private native int SetRepeat(boolean isPlayer, short[] samples, int length);

    private native int StartStop(boolean start, int samplesInWAV);

    private native int SetRecorder(boolean isPlayer, double x, double y);

    private native short[] GetSample();

    private native short[] GetSampleSrc();

    private native long GetSlice(double[] frequencyTab);

    private native int setCleanParmeters(String name, double[] alphas, double[] betas, double[] gammas, double[] deltas, int[] variants, int[] speeds);

    private native int setDoAudioEqualizer(boolean enabled);

    private native int setDoAudioShift(boolean enabled);

    private native int setDoChopperShift(boolean enabled);

    private native int doFftReal(float[] samples);

    private native long GetLastDecreaseVolume();

    private native int setEqualizer(double[] coefficients, int highLowBandIndex, boolean isVolumeIncreased, double frequencyPeakPhase, int plusMinus);

    private native int setMultiplyAudioByVolume(boolean enabled);

    /**
     * The checks run in order and the first matching subclass wins: DoublePair sends its x and y,
     * SilentWaveMarker sends silence, and WaveBuffer sends its samples. A marker matching none of
     * them, including null, makes no native call and returns 0. A Throwable such as an
     * UnsatisfiedLinkError is logged and becomes EC_ExceptionOccur.
     */
    private int applyAction(boolean isPlayer, WaveMarker action) {
        int errorCode = 0;
        try {
            if (action instanceof DoublePair) {
                DoublePair doublePair = (DoublePair) action;
                return SetRecorder(isPlayer, doublePair.x, doublePair.y);
            }
            if (action instanceof SilentWaveMarker) {
                return SetSilent(isPlayer);
            }
            if (action instanceof WaveBuffer) {
                WaveBuffer waveBuffer = (WaveBuffer) action;
                // The long length is narrowed to int for the native call.
                return SetRepeat(isPlayer, waveBuffer.samples, (int) waveBuffer.length);
            }
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("Set Action", e);
        }
        return errorCode;
    }

    /**
     * GetSlice fills frequencyTab and returns the native slice counter; a slice counts only when
     * that counter is above lastSlice. For example, with lastSlice 4, a counter of 4 returns
     * false, while a counter of 7 returns true and stores 7, having skipped 5 and 6.
     */
    @Override
    public boolean advanceSlice(double[] frequencyTab) {

        long currentSlice = GetSlice(frequencyTab);
        boolean didAdvance = false;
        if (currentSlice > lastSlice) {
            didAdvance = true;
            long sliceDelta = 1;

            if (lastSlice + sliceDelta < currentSlice) {
                // slices were skipped; nothing is done about it here
            }
            lastSlice = currentSlice;
        }
        return didAdvance;
    }

    @Override
    public int setRecorderAction(WaveMarker newAction) {
        return setRecorderActionWithOld(newAction, null);
    }

    /**
     * Markers are compared by reference: passing the current marker changes nothing, leaves old
     * untouched and returns 0. Otherwise old receives the previous marker, and the field is
     * updated before the native call, so it holds the new marker even when the call fails. This
     * method is public but not part of AudioControl.
     */
    public int setRecorderActionWithOld(WaveMarker newAction, ValueHolder<WaveMarker> old) {
        int errorCode = 0;
        if (recorderAction != newAction) {
            if (old != null) {
                old.value = recorderAction;
            }
            recorderAction = newAction;
            errorCode = applyAction(false, recorderAction);
        }
        return errorCode;
    }

    @Override
    public int setCurrentAction(WaveMarker newAction) {
        return setCurrentActionWithOld(newAction, null);
    }

    @Override
    public int setCurrentActionWithOld(WaveMarker newAction, ValueHolder<WaveMarker> old) {
        int errorCode = 0;
        if (currentAction != newAction) {
            if (old != null) {
                old.value = currentAction;
            }
            currentAction = newAction;
            errorCode = applyAction(true, currentAction);
        }
        return errorCode;
    }

    @Override
    public int setCleanParameters(NoiseMode clean) {
        String name = clean.name();
        FilterParams[] params = clean.params;
        double[] alphas = new double[params.length];
        double[] betas = new double[params.length];
        double[] gammas = new double[params.length];
        double[] deltas = new double[params.length];
        int[] variants = new int[params.length];
        int[] speeds = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            alphas[i] = params[i].alpha;
            betas[i] = params[i].beta;
            gammas[i] = params[i].gamma;
            deltas[i] = params[i].delta;
            variants[i] = params[i].variant;
            speeds[i] = params[i].level;
        }
        return setCleanParmeters(name, alphas, betas, gammas, deltas, variants, speeds);
    }

    @Override
    public int getSample(ValueHolder<short[]> sampleHolder) {
        sampleHolder.value = GetSample();
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Logs the request, then forwards it; any Throwable becomes EC_ExceptionOccur.
     * setShiftingEnabled, setChopperEnabled, setMultiplyByVolume, setHighFrequencyCleaning and
     * setStayOpen follow the same pattern.
     */
    @Override
    public int setDoAudioEqualizerEnabled(boolean equalSound) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setDoAudioEqualizer " + equalSound);
            errorCode = setDoAudioEqualizer(equalSound);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setDoEqualizer", e);
        }
        return errorCode;
    }

    @Override
    public int applyEqualizer(double[] coefficients, int highLowBandIndex, boolean isVolumeIncreased, double frequencyPeakPhase, int plusMinus) {
        return setEqualizer(coefficients, highLowBandIndex, isVolumeIncreased, frequencyPeakPhase, plusMinus);
    }

    @Override
    public int runFft(float[] monoOrderByFrequency) {
        return doFftReal(monoOrderByFrequency);
    }

    @Override
    public int start(int samplesInWAV) {
        lastSlice = -1;
        startSlice = -1;
        logger.DebugPrint("SuperPowerAudioControl", "StartStop" + true + " " + samplesInWAV);
        return StartStop(true, samplesInWAV);
    }


    @Override
    public int init(long seconds, long sampleRate, long channelCount, Debugger protocolLogger) {
        int nErrorCode = 0;
        logger = protocolLogger;
        // This static default is set before the library loads, so it changes even when init fails.
        WaveBuffer.defaultLength = seconds;
        lastSlice = -1;
        startSlice = -1;
        try {
            System.loadLibrary("FrequencyDomain");
        } catch (Throwable e) {
            logger.DebugPrint("Init", e);
            // A failed library load returns 40 and skips native initialization, leaving
            // initialized false.
            nErrorCode = 40;
        }

        if (nErrorCode == 0) {
            try {
                // Both actions start at the silent singleton, so a later request for silence
                // matches by reference and makes no native call.
                recorderAction = SilentWaveMarker.getInstance();
                currentAction = SilentWaveMarker.getInstance();
                // seconds is raised to at least channelCount; for example, seconds 2 with
                // channelCount 4 passes 4. The log line shows the raised value.
                seconds = Math.max(seconds, channelCount);
                nErrorCode = InitSPSDK(seconds, sampleRate, channelCount);
                logger.DebugPrint("SuperPowerAudioControl", "InitSPSDK" + seconds + " " + sampleRate + " " + channelCount);
                if (nErrorCode != 0) {
                    logger.DebugPrint("SuperPowerAudioControl", "InitSPSDK fail with " + nErrorCode);
                } else {
                    initialized = true;
                }
            } catch (Throwable e) {
                nErrorCode = Constants.EC_ExceptionOccur;
                logger.DebugPrint("SPAudioCtrl", e);
            }
        }
        return nErrorCode;
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    private native int setCleanHighFrequencies(boolean shouldClean);

    @Override
    public int getSampleSrc(ValueHolder<short[]> sampleHolder) {
        sampleHolder.value = GetSampleSrc();
        return 0;
    }

    @Override
    public int setShiftingEnabled(boolean shouldShift) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setDoShifting " + shouldShift);
            errorCode = setDoAudioShift(shouldShift);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setDoEqualizer", e);
        }
        return errorCode;
    }


    @Override
    public long getLastDecreaseVolume() {
        return GetLastDecreaseVolume();
    }

    @Override
    public int stop() {
        initialized = false;
        return 0;
    }

    @Override
    public int setChopperEnabled(boolean shouldChop) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setDoChopperShifting " + shouldChop);
            errorCode = setDoChopperShift(shouldChop);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setDoEqualizer", e);
        }
        return errorCode;
    }

    @Override
    public int setMultiplyByVolume(boolean shouldMultiply) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setDoMultiplyAudioByVolume" + shouldMultiply);
            errorCode = setMultiplyAudioByVolume(shouldMultiply);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setDoMultiplyAudioByVolume", e);
        }
        return errorCode;
    }

    @Override
    public int stopRecording() {
        setRecorderAction(SilentWaveMarker.getInstance());
        setCurrentAction(SilentWaveMarker.getInstance());

        StartStop(false, -1);
        logger.DebugPrint("SuperPowerAudioControl", "StartStop" + false + " " + -1);
        return 0;
    }

    @Override
    public int setHighFrequencyCleaning(boolean shouldClean) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setDoCleanHighFrequencies" + shouldClean);
            errorCode = setCleanHighFrequencies(shouldClean);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setDoCleanHighFrequencies", e);
        }
        return errorCode;
    }

    private native int hardReset();

    @Override
    public int reset() {
        int errorCode = 0;
        try {
            hardReset();
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setStayOpen", e);
        }
        return errorCode;
    }

    @Override
    public int setStayOpen(boolean stayOpen) {
        int errorCode = 0;
        try {
            logger.DebugPrint("SuperPowerAudioControl", "setStayOpen" + stayOpen);
            errorCode = setStayAudioOpen(stayOpen);
        } catch (Throwable e) {
            errorCode = Constants.EC_ExceptionOccur;
            logger.DebugPrint("PSAudioCtrl.setStayOpen", e);
        }
        return errorCode;
    }

    private native int setStayAudioOpen(boolean stayOpen);
}
