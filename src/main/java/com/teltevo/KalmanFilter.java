/*
 * Smooths a stream of 2-D position fixes with a scalar Kalman filter. update folds in each
 * measurement and its accuracy and shrinks one covariance shared by both axes. predict
 * extrapolates an estimate for a later timestamp without changing any state. The first update, or
 * a reset, seeds the estimate; until then predict returns false and leaves its holders untouched.
 */
package com.teltevo;

/**
 *
 *  Kalman filter.
 *
 */
    public class KalmanFilter{
        private double estimateX;
        private double estimateY;
        /**
         * Variance shared by both axes; -1 means no measurement has been taken yet, which makes
         * the next update seed the filter.
         */
        private float covariance;
        private long timestamp;
        private float noise;
        private double measureX;
        private double measureY;
        private float accuracy;
        private final float baseAccuracy = 1.0f;
        private long lastDelta;
        private float lastGain;
        private boolean initialized = false;
        
        public KalmanFilter(float measureNoise){
            noise = measureNoise;
            covariance = - 1;
        }

        public void reset(double x, double y, float a, long timestamp){
            estimateX = x;
            estimateY = y;
            covariance = a * a;
            this.timestamp = timestamp;

            measureX = x;
            measureY = y;
            accuracy = baseAccuracy;

            initialized = true;
        }

        public boolean predict(long currentTimestamp, ValueHolder<Double> latitude, ValueHolder<Double> longitude, ValueHolder<Float> measuredAccuracy){

            if (initialized){
                // Elapsed time is the gap between the last two updates plus the time since the
                // last update.
                long delta = lastDelta + (currentTimestamp - timestamp);

                float predictedCovariance = delta * noise * noise / 1000.0f + covariance;

                // Gain of the last correction.
                float lastGain = this.lastGain;

                // K = P_n * (P_n + R)^{-1}
                float kF = predictedCovariance / (accuracy * accuracy + predictedCovariance);

                // The blended correction is scaled by 1/(1 - lastGain); with lastGain 0.5 it is
                // doubled.
                latitude.value = estimateX + kF * (measureX - estimateX) / (1.0f - lastGain);
                longitude.value = kF * (measureY - estimateY) / (1.0f - lastGain) + estimateY;

                measuredAccuracy.value = accuracy;

            }

            return initialized;
        }

        public void update(double x, double y, float a, long timestamp){
            this.measureX = x;
            this.measureY = y;

            // Accuracies below 1 are raised to 1, so the gain never sees a near-zero measurement
            // variance.
            if (a < 1.0f)
                a = 1.0f;

            accuracy = a;

            if (covariance < 0){
                this.timestamp = timestamp;

                this.estimateX = x;
                this.estimateY = y;
                this.covariance = a * a;
                lastDelta = 0;
                initialized = true;
            }
            else{
                // Calculate parameters of the prediction stage.
                long delta = timestamp - this.timestamp;

                lastDelta = delta;

                // Process noise grows by delta*noise²/1000; for example, noise 3 and delta 2000
                // add 18. A zero or negative delta adds nothing and keeps the old timestamp.
                if (delta > 0){
                    covariance += delta * noise * noise / 1000.0f;
                    this.timestamp = timestamp;
                }

                // Correction stage.

                // K = P_{-} * (P_{-} + R)^{-1}
                float kF = covariance / (covariance + a * a);
                lastGain = kF;

                // With covariance 16 and a = 4, kF = 16/32 = 0.5, so the estimate moves halfway to
                // the measurement and covariance drops to 8.
                estimateX = estimateX + kF * (x - estimateX);
                estimateY = estimateY + kF * (y - estimateY);

                covariance = (1.0f - kF) * covariance;
            }
        }
    }
