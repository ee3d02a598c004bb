package com.teltevo;

import java.util.Arrays;

/**
 *
 * Signal statistics methods.
 *
 */
public abstract class SignalStats {
    /**
     * Splits the signal into blocks of 1000 samples and sorts their variances. Reports the
     * percentage of blocks whose variance is at most twice the variance at the 20% mark. Always
     * returns 0.
     */
    public static int estimateNoiseLevel(short[] signal, int offset, int length, ValueHolder<Double> result) {

        int periodCount;

        result.value = 0.0;

        // Block count rounds up: a length of 2500 gives (2499 / 1000) + 1 = 3.
        double[] var = new double[(length - 1) / 1000 + 1];

        if (length == 0) {
            result.value = 0.0;
        }
        else {
            // Оцениваем уровень шума многими сравнительно короткими интервалами.
            // Оцениваем дисперию на них и оставляем интервалы с минимальной дисперсией.

            for (int i = 0; i < var.length; ++i) {

                long s1 = 0;
                long s2 = 0;
                // The last block holds only what is left of length.
                int n = Math.min(1000, length - i * 1000);

                for (int j = 0; j < n; ++j) {

                    s1 += signal[offset + i * 1000 + j];

                    s2 += signal[offset + i * 1000 + j] * signal[offset + i * 1000 + j];

                }

                // Variance as mean of squares minus squared mean, over the block's n samples.
                var[i] = ((double)s2 / n) - (s1 * ((double)s1 / n)) / n;
            }

            Arrays.sort(var);

            // With 10 blocks the reference variance is var[2].
            periodCount = (int) (var.length * 0.2);

            double min = var[periodCount];

            while (periodCount < var.length && var[periodCount] <= 2 * min) {

                ++periodCount;
            }

            // With 10 blocks and a final count of 7, the result is 70.0.
            result.value = 100.0 * periodCount / var.length;
        }

        return 0;
    }
}
