/*
 * Runs AndroidAudioControl under Robolectric with the microphone fed from a fixed sample array
 * through ShadowAudioRecord and the speaker captured through ShadowAudioTrack. One test feeds a
 * clean 300 Hz tone and checks the first recorded block, the band levels from advanceSlice, the
 * FFT output and the played samples at double gain. The other test feeds the tone with Gaussian
 * noise and measures how far each NoiseMode's output lies from the clean tone. Both tests call
 * init with 8000, 8000 and 800, which here yields blocks of 800 samples.
 */
package com.teltevo.VoiceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevo.ValueHolder;
import com.teltevo.VoiceUtils.wave.DoublePair;
import com.teltevo.filter.NoiseMode;
import com.teltevo.log.Debugger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioControlTest {
    /**
     * Drops messages but prints stack traces, so exceptions inside the engine show in the test
     * output.
     */
    private static final Debugger LOGGER = new Debugger() {
        public void DebugPrint(String caption, String message) {
        }

        public void DebugPrint(String caption, Throwable th) {
            th.printStackTrace();
        }
    };

    /** The microphone gives these samples, then ends. */
    private static void feed(final short[] samples) {
        // The source is set through a static call, so it serves the recorders the engine creates
        // after this call.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Copies at most what is left and returns 0 once pos reaches the end, which is how
                // the feed ends. With requests of 800, for example, 8000 samples give ten reads of
                // 800 and then 0.
                int n = Math.min(size, samples.length - pos);
                System.arraycopy(samples, pos, data, offset, n);
                pos += n;
                return n;
            }
        });
    }

    @Test
    public void toneFedToTheMicComesOutAsRecordedBlockAndRaisesItsBand() throws Exception {
        // One second of 300 Hz (band 200..400 Hz) at 10000 of 32768.
        final short[] tone = new short[8000];
        for (int i = 0; i < tone.length; i++) {
            // A 300 Hz sine sampled at 8000 Hz, with a peak of 10000.
            tone[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
        }
        feed(tone);
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Each buffer written to an AudioTrack is appended as raw bytes to played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        AndroidAudioControl engine = new AndroidAudioControl();
        assertEquals(0, engine.init(8000, 8000, 800, LOGGER));
        // The player passes the recorded block on at twice the level.
        engine.setCurrentAction(DoublePair.getOrCreate(2.0, 20.0));
        assertEquals(0, engine.start(-1));

        ValueHolder<short[]> block = new ValueHolder<short[]>();
        // Polls every 10 ms, up to 500 times (about 5 s), until getSample hands over a block.
        for (int i = 0; i < 500 && block.value == null; i++) {
            Thread.sleep(10);
            engine.getSample(block);
        }
        // The first block must equal the first 800 input samples unchanged.
        assertArrayEquals(Arrays.copyOf(tone, 800), block.value);
        ValueHolder<short[]> src = new ValueHolder<short[]>();
        engine.getSampleSrc(src);
        assertArrayEquals(block.value, src.value);

        double[] levels = new double[6];
        assertTrue(engine.advanceSlice(levels));
        // RMS of the tone in percent of full scale: 100 * 10000 / 32768 / sqrt(2).
        assertEquals(21.6, levels[2], 0.5);
        for (int b = 0; b < levels.length; b++) {
            // Every band except band 2 must stay under 0.5.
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
        // 400 * 10000 / 32768 is about 122.1: half of the 800 samples times the tone's 0.305 of
        // full scale. Bin 60, at 600 Hz, must stay near zero.
        assertEquals(400 * 10000 / 32768f, spectrum[30], 0.5f);
        assertEquals(0f, spectrum[60], 0.5f);

        // Waits for 16000 bytes, which is 8000 16-bit samples or one second of output.
        for (int i = 0; i < 500 && played.size() < 16000; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, engine.stopRecording());
        short[] out = new short[played.size() / 2];
        // Decodes the captured bytes as little-endian 16-bit samples.
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        assertEquals(8000, out.length);
        // The expected values are doubled ints; with peaks of 10000 the doubled sample reaches
        // only 20000, which still fits in a short.
        assertEquals(2 * tone[123], out[123]);
        assertEquals(2 * tone[7999], out[7999]);
    }

    @Test
    public void noiseModesTakeTheNoiseOffATone() throws Exception {
        // Two seconds of the 300 Hz tone with white noise of a fifth of its amplitude.
        Random random = new Random(7);
        short[] tone = new short[16000];
        short[] noisy = new short[tone.length];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
            noisy[i] = (short) Math.round(tone[i] + 2000 * random.nextGaussian());
        }
        double plain = noiseLeft(NoiseMode.No, tone, noisy);
        // Without cleaning, the output's distance from the tone is about the noise's 2000 RMS,
        // within 200.
        assertEquals(2000, plain, 200);
        double simple = noiseLeft(NoiseMode.Simple, tone, noisy);
        double adaptive = noiseLeft(NoiseMode.Adaptive, tone, noisy);
        // Each mode must cut the remaining noise below a quarter of the uncleaned figure, about
        // 500.
        assertTrue("Simple " + simple, simple < plain / 4);
        assertTrue("Adaptive " + adaptive, adaptive < plain / 4);
    }

    /** The RMS by which the recorded blocks of the second second differ from the clean tone. */
    private static double noiseLeft(NoiseMode mode, short[] tone, short[] noisy) throws Exception {
        // Each call feeds the noisy signal again from the start into a new engine.
        feed(noisy);
        AndroidAudioControl engine = new AndroidAudioControl();
        assertEquals(0, engine.init(8000, 8000, 800, LOGGER));
        engine.setCleanParameters(mode);
        assertEquals(0, engine.start(-1));
        ValueHolder<short[]> block = new ValueHolder<short[]>();
        double sum = 0;
        // pos counts the samples received across blocks; the loop sleeps 10 ms only when no block
        // was ready, and gives up after 500 rounds.
        for (int i = 0, pos = 0; i < 500 && pos < tone.length; i++) {
            engine.getSample(block);
            for (int k = 0; block.value != null && k < block.value.length; k++, pos++) {
                // The first 8000 samples add 0, so only the second second counts, which is why the
                // sum is divided by 8000 below.
                sum += (pos < 8000) ? 0 : Math.pow(block.value[k] - tone[pos], 2);
            }
            Thread.sleep(block.value == null ? 10 : 0);
        }
        engine.stop();
        return Math.sqrt(sum / 8000);
    }
}
