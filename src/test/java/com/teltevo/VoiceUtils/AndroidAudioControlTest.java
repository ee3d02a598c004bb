package com.teltevo.VoiceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.wave.DoublePair;
import com.teltevo.log.Debugger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioControlTest {

    @Test
    public void toneFedToTheMicComesOutAsRecordedBlockAndRaisesItsBand() throws Exception {
        // One second of 300 Hz (band 200..400 Hz) at 10000 of 32768.
        final short[] tone = new short[8000];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, tone.length - pos);
                System.arraycopy(tone, pos, data, offset, n);
                pos += n;
                return n;
            }
        });
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        AndroidAudioControl engine = new AndroidAudioControl();
        assertEquals(0, engine.init(8000, 8000, 800, new Debugger() {
            public void DebugPrint(String caption, String message) {
            }

            public void DebugPrint(String caption, Throwable th) {
                th.printStackTrace();
            }
        }));
        // The player passes the recorded block on at twice the level.
        engine.setCurrentAction(DoublePair.getOrCreate(2.0, 20.0));
        assertEquals(0, engine.start(-1));

        ValueHolder<short[]> block = new ValueHolder<short[]>();
        for (int i = 0; i < 500 && block.value == null; i++) {
            Thread.sleep(10);
            engine.getSample(block);
        }
        assertArrayEquals(Arrays.copyOf(tone, 800), block.value);
        ValueHolder<short[]> src = new ValueHolder<short[]>();
        engine.getSampleSrc(src);
        assertArrayEquals(block.value, src.value);

        double[] levels = new double[6];
        assertTrue(engine.advanceSlice(levels));
        // RMS of the tone in percent of full scale: 100 * 10000 / 32768 / sqrt(2).
        assertEquals(21.6, levels[2], 0.5);
        for (int b = 0; b < levels.length; b++) {
            if (b != 2) {
                assertTrue("band " + b + ": " + levels[b], levels[b] < 0.5);
            }
        }

        // The FFT hand-off: 300 Hz is bin 30 of 800 samples at 8000 Hz.
        float[] spectrum = new float[800];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = tone[i] / 32768f;
        }
        assertEquals(0, engine.runFft(spectrum));
        assertEquals(400 * 10000 / 32768f, spectrum[30], 0.5f);
        assertEquals(0f, spectrum[60], 0.5f);

        for (int i = 0; i < 500 && played.size() < 16000; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, engine.stopRecording());
        short[] out = new short[played.size() / 2];
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        assertEquals(8000, out.length);
        assertEquals(2 * tone[123], out[123]);
        assertEquals(2 * tone[7999], out[7999]);
    }
}
