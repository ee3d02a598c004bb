/*
 * Holds a recorder and its sample buffer; release stops recording, silences the recorder, and
 * drops the buffer, so repeated calls do nothing.
 */
package com.quanerel;

import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.VoiceUtils.wave.SilentWaveMarker;

public class RecordBuffer {

    private AudioControl recorder;
    private short[] buffer;

    public int release() {
        if (this.buffer != null) {
            this.recorder.stopRecording();
            this.recorder.setRecorderAction(SilentWaveMarker.getInstance());
            this.buffer = null;
        }

        return 0;
    }


}
