/*
 * Records a correlation run as a series of equal-length WAV segments, saving each one while the
 * base sampling loop is still running. initialize sets a 5 second lead-in and a total length of
 * sample count times sample duration, and puts a square-wave source on the audio control.
 * onSampleTick swaps the output to the silence marker once, near the end of the lead-in. Each time
 * a segment's end time passes, it cuts the collected source chunks at the segment length, encodes
 * and saves the head, and keeps the tail in chunks. The last segment is not cut here; it stays in
 * chunks for encodeChunks when the base loop finishes.
 */
package com.quanerel;

import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.AudioControl;
import com.teltevo.VoiceUtils.wave.DebugSquareWaveSource;
import com.teltevo.VoiceUtils.wave.SilentWaveMarker;
import com.teltevo.VoiceUtils.wave.WaveBuffer;
import com.teltevo.filter.NoiseMode;
import com.teltevo.pipegraph.WavEncoder;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.CWorker;

import java.util.ArrayList;
import java.util.Arrays;

public class CorrelationSampler extends SamplerBase {
    /**
     * Set once the lead-in switch has happened, so the switch runs on a single tick.
     */
    private boolean startSent = false;
    /**
     * Number of segments already saved; only segments with an index below sample count minus one
     * are saved on ticks.
     */
    private int chunkIndex = 0;

    @Override
    public int initialize() {
        AppState appState = AppGlobals.getInstance().getState();
        AudioControl audioControl = ((CWorker) appState).audioControl;
        offsetSeconds = 5;
        int singleSampleSeconds = appState.getSampleDuration();
        // Example: 3 samples of 2 seconds give sampleSeconds 6, so the run lasts 11 seconds
        // including the lead-in.
        sampleSeconds = appState.getSampleCount() * singleSampleSeconds;
        audioControl.setCurrentAction(DebugSquareWaveSource.getInstance());
        return 0;
    }

    // dispatch the data according to sample stage.
    @Override
    protected int onSampleTick(long startTime, boolean stream) {
        int errorCode = 0;
        AppState appState = AppGlobals.getInstance().getState();
        AudioControl audioControl = ((CWorker) appState).audioControl;

        // Fires on the first tick at or after 100 ms before the lead-in ends.
        if (System.currentTimeMillis() >= offsetSeconds * 1000 + startTime - 100 && !startSent) {
            ValueHolder temp = new ValueHolder();
            startSent = true;
            audioControl.setCurrentActionWithOld(SilentWaveMarker.getInstance(), temp);
            // The replaced action comes back through temp; anything other than the debug square
            // wave set by initialize is logged.
            if (temp.value != null && !(temp.value instanceof DebugSquareWaveSource)) {
                appState.logEvent("OnSampleRecord Corre", " GPS closed by outside code with set of " + temp.value);
            }
        }

        if (chunkIndex < appState.getSampleCount() - 1) {
            // Segment n ends offset plus (n+1) times duration seconds after start; with offset 5
            // and duration 2, segment 0 is cut at 7 s and segment 1 at 9 s.
            if (System.currentTimeMillis() >= offsetSeconds * 1000 + startTime + (chunkIndex + 1) * appState.getSampleDuration() * 1000) {
                ValueHolder<byte[]> encodedBuffer = new ValueHolder<byte[]>();
                ArrayList<short[]> tempChunks = new ArrayList<short[]>();
                ArrayList<short[]> newChunks = new ArrayList<short[]>();
                int neededSamples = (int) (appState.getSampleDuration() * WaveBuffer.defaultLength);
                // The first segment also takes the lead-in audio, since chunks has held it from
                // the start; with duration 2 and offset 5 it needs 7 × defaultLength samples, and
                // later segments need 2 × defaultLength.
                if(chunkIndex==0) neededSamples+=(int) (offsetSeconds * WaveBuffer.defaultLength);
                int total = 0;
                for (short[] chunk : chunks) {
                    total += chunk.length;
                    // Once total reaches the target, the crossing chunk is split and each later
                    // chunk goes whole to newChunks. Example: two chunks of 400 with 600 needed:
                    // the first goes to tempChunks, the second gives remain 200, so 200 samples go
                    // to tempChunks and 200 to newChunks.
                    if (total >= neededSamples) {
                        // split the chunk that crosses the boundary
                        int remain = neededSamples - (total - chunk.length);
                        if (remain > 0) {
                            tempChunks.add(Arrays.copyOfRange(chunk, 0, remain));
                        }
                        // For chunks past the boundary remain is zero or negative, so Math.max
                        // keeps the whole chunk.
                        newChunks.add(Arrays.copyOfRange(chunk, Math.max(remain, 0), chunk.length));
                        continue;
                    }
                    tempChunks.add(chunk);
                }
                // With too few samples chunks is left unchanged, and because the time test stays
                // true the cut is retried on the next tick.
                if (total >= neededSamples) {
                    // convert sample to wav with wav headers.
                    errorCode = WavEncoder.writeWavChunks(encodedBuffer, tempChunks, (int) WaveBuffer.defaultLength);
                    if (errorCode == 0) {
                        // store the encoded sample.
                        errorCode = appState.saveSample(encodedBuffer.value);
                        // chunks is replaced and the index advanced only after both encoding and
                        // saving succeed; a non-zero code is returned and ends the base loop.
                        if (errorCode == 0) {
                            chunks.clear();
                            chunks.addAll(newChunks);
                            chunkIndex++;
                        }
                    }
                }
            }
        }

        // Past this fill level of the base buffer the tick returns 38, which stops the base loop.
        if (bufferPos > 2752512) {
            AppGlobals.log("naSampleDataBuffer is overflow. BufferIn = " + bufferPos);
            errorCode = 38;
        }

        return errorCode;
    }

    /**
     * At the end of a run chunks holds the final segment.
     */
    @Override
    protected int encodeChunks(ValueHolder<byte[]> outputBuffer) {
        return WavEncoder.writeWavChunks(outputBuffer, chunks, (int) WaveBuffer.defaultLength);
    }

    @Override
    protected int configureRecording(ValueHolder<Integer> lowPassOut, ValueHolder<NoiseMode> noiseModeOut, ValueHolder<Integer> minSamplesOut) {
        lowPassOut.value = 1600;
        noiseModeOut.value = NoiseMode.No;
        minSamplesOut.value = (int) WaveBuffer.defaultLength;
        return 0;
    }

    @Override
    protected int onEncoded(byte[] encoded) {
        return 0;
    }

    @Override
    protected int onSamples(short[] recordedData) {
        return 0;
    }

    /**
     * The run ends after the lead-in plus all segments, measured from the loop's start time.
     */
    @Override
    protected boolean isTimeUp(long startTime) {
        return System.currentTimeMillis() > sampleSeconds * 1000 + startTime + offsetSeconds * 1000;
    }

    @Override
    protected boolean showProgress() {
        return true;
    }

    @Override
    protected boolean canFinish() {
        return false;
    }

    /**
     * True makes the base loop append each source chunk to chunks, which onSampleTick cuts into
     * segments.
     */
    @Override
    protected boolean keepsSamples() {
        return true;
    }

    @Override
    protected int onFrame() {
        return 0;
    }

    @Override
    protected int onFinish() {
        return 0;
    }
}
