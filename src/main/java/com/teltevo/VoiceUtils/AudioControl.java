package com.teltevo.VoiceUtils;

import com.teltevo.ValueHolder;
import com.teltevo.log.Debugger;
import com.teltevo.filter.NoiseMode;
import com.teltevo.VoiceUtils.wave.WaveMarker;

public interface AudioControl {

    /**
     * Engines are looked up by ordinal, so reordering these constants changes what a stored
     * ordinal maps to.
     */
    enum AudioEngine{
        SuperPowered,
        Android;
        /**
         * Any ordinal with no matching constant, including a negative one, falls back to
         * SuperPowered.
         */
        static public AudioEngine fromOrdinal(int ordinal){
            for(AudioEngine as : AudioEngine.values()){
                if(as.ordinal() == ordinal){
                    return as;
                }
            }
            return  SuperPowered;
        }
    }

    /****
     *
     * @param seconds - the length of an audio buffer in seconds.
     * @param sampleRate - the audio sample rate
     * @param androidBufferEntries - the buffer size passed to the engine
     * @param logger - a logger object for specific Debugger interface
     * @return 0 = success , failure = some error codes
     */
    int init(long seconds, long sampleRate, long androidBufferEntries, Debugger logger);

    /**
     * @param action - the action to be performed on an audio buffer
     * @return : 0 = success , failure = some error codes
     */
    int setCurrentAction(WaveMarker action);

    /**
     *
     * @param oldAction - receives the previous action. If parameter is null, does not return it.
     *              Nothing is returned when the action is already the current one.
     * @param action - the action to be performed on an audio buffer
     * @return  : 0 = success , failure = some error codes
     */
    int setCurrentActionWithOld(WaveMarker action, ValueHolder<WaveMarker> oldAction);

    /**
     * @param params - the cleaning parameters passed to the engine
     */
    int setCleanParameters(NoiseMode params);

    /**
     * @param samples -  a boxed 16 bit audio samples
     */
    int getSample(ValueHolder<short[]> samples);

    /**
     * @param val - whether to do audio equalization
     */
    int setDoAudioEqualizerEnabled(boolean val);

    /**
     * Passes the equalizer settings to the engine.
     */
    int applyEqualizer(double[] coefficients, int highLowBandIndex, boolean isVolumeIncreased, double frequencyPeakPhase, int energyStaysAtHigher);

    /**
     * @param monoOrderByFrequency - audio samples, replaced in place by the transform result.
     */
    int runFft(float[] monoOrderByFrequency);

    /**
     *
     * @return does this control operate.
     */
    boolean isInitialized();

    /**
     *
     * @param asyncFrequencyTab - filled with the current slice
     * @return true if the fetched slice is newer than the last one seen.
     */
    boolean advanceSlice(double[] asyncFrequencyTab);

    /**
     * @param theAction - the recorder action to apply
     * @return : 0 = success , failure = some error codes
     */
    int setRecorderAction(WaveMarker theAction);

    /**
     * @param samples -  a boxed 16 bit source audio samples
     */
    int getSampleSrc(ValueHolder<short[]> samples);

    int setShiftingEnabled(boolean doShift);

    /**
     * @return the last volume decrease reported by the engine.
     */
    long getLastDecreaseVolume();

    /**
     * stop and stopRecording are separate operations, and callers may need both.
     */
    int stop();

    int setChopperEnabled(boolean doChopperOperation);

    int setMultiplyByVolume(boolean val);

    boolean isSupported();

    int stopRecording();

    int setHighFrequencyCleaning(boolean val);

    /**
     * Returns 0 or an error code, like the other int-returning members.
     */
    int reset();

    /**
     * @effect - whether the audio is kept open
     */
    int setStayOpen(boolean doStay);

    /**
     *  Starts the engine.
     *  @param mode
     *  @return 0 if success, error number else.
     */
    int start(int mode);
}
