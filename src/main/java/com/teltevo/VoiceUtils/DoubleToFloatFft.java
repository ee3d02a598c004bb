/*
 * Runs AudioControl.runFft on a double signal by copying it into a new float array, which the
 * engine transforms in place. Only when runFft returns 0 is the result widened into a fresh double
 * array stored in gained; otherwise gained is left as it was and the error code is returned.
 */
package com.teltevo.VoiceUtils;

import com.teltevo.ValueHolder;
import com.teltevo.dsp.SignalProcessor;

public class DoubleToFloatFft implements SignalProcessor{
    AudioControl audioControl;
    public DoubleToFloatFft(AudioControl audioControl){
        this.audioControl = audioControl;
    }

    @Override
    public int process(ValueHolder<double[]> gained, double[] toProcess) {
        float[] tmpSignal = new float[toProcess.length];
        for(int i = 0; i < toProcess.length; ++i){
            tmpSignal[i] = (float)toProcess[i];
        }
        int errorCode = audioControl.runFft(tmpSignal);
        if(errorCode == 0){
            gained.value = new double[tmpSignal.length];
            for(int i = 0; i < toProcess.length; ++i){
                gained.value[i] = tmpSignal[i];
            }
        }
        return errorCode;
    }
}
