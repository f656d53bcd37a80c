/*
 * Estimates linear acceleration by keeping a gravity vector that the gyroscope turns and the
 * accelerometer pulls toward each reading. Both sensors feed one listener: gyroscope events only
 * advance gravity, and accelerometer events correct it and publish the reading minus gravity.
 * Gravity, its per-axis error covariance and the last gyroscope timestamp are shared across
 * events, and reset() restarts from the next accelerometer reading.
 */
package com.selrono.fsensor.sensor.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrono.fsensor.observer.SensorSubject;
import com.selrono.fsensor.sensor.FSensor;

/**
 * Linear acceleration from the accelerometer and the gyroscope: a Kalman filter estimates gravity,
 * turned by the gyroscope's rate and corrected by the accelerometer, and the observers get the
 * reading minus that estimate.
 */
public class KalmanLinearAccelerationSensor implements FSensor {
    /**
     * Added to each axis's covariance on every accelerometer step, so the gain never falls to
     * zero.
     */
    private static final float PROCESS_NOISE = 0.001f;
    /**
     * From the starting covariance of 0.1, the first step gives 0.101, a gain of 0.101 / 0.201,
     * about 0.50, and a covariance of about 0.050, so later readings move gravity less.
     */
    private static final float MEASUREMENT_NOISE = 0.1f;
    /**
     * Event timestamps are in nanoseconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private final SensorManager sensorManager;
    private final SensorSubject sensorSubject = new SensorSubject();
    /**
     * Null until the first accelerometer reading and after reset(); rotate() leaves it alone while
     * null.
     */
    private float[] gravity;
    private float[] errorCovariance;
    /**
     * Zero means no gyroscope reading yet, so the first one only stores its time.
     */
    private long lastGyroTimestamp;

    public KalmanLinearAccelerationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void register(SensorSubject.SensorObserver observer) {
        sensorSubject.register(observer);
    }

    @Override
    public void unregister(SensorSubject.SensorObserver observer) {
        sensorSubject.unregister(observer);
    }

    @Override
    public void start() {
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(listener);
    }

    @Override
    public void reset() {
        gravity = null;
        lastGyroTimestamp = 0;
    }

    private void rotate(float[] rate, long timestamp) {
        // Gravity turns against the device's rotation: g += (g x w) * dt.
        if (gravity != null && lastGyroTimestamp != 0) {
            // Readings 10 ms apart give 10,000,000 ns, times NS2S, a dt of 0.01 s.
            float dt = (timestamp - lastGyroTimestamp) * NS2S;
            // A copy so all three axes use the values from before this step.
            float[] g = gravity.clone();
            gravity[0] += (g[1] * rate[2] - g[2] * rate[1]) * dt;
            gravity[1] += (g[2] * rate[0] - g[0] * rate[2]) * dt;
            gravity[2] += (g[0] * rate[1] - g[1] * rate[0]) * dt;
        }
        lastGyroTimestamp = timestamp;
    }

    private float[] correct(float[] acceleration) {
        if (gravity == null) {
            // Seeding with the first reading makes that reading's output zero.
            gravity = acceleration.clone();
            // Also restarts the covariance after reset(), which clears only gravity.
            errorCovariance = new float[] {MEASUREMENT_NOISE, MEASUREMENT_NOISE, MEASUREMENT_NOISE};
        }
        float[] linearAcceleration = new float[3];
        for (int i = 0; i < 3; i++) {
            errorCovariance[i] += PROCESS_NOISE;
            float gain = errorCovariance[i] / (errorCovariance[i] + MEASUREMENT_NOISE);
            gravity[i] += gain * (acceleration[i] - gravity[i]);
            errorCovariance[i] = (1 - gain) * errorCovariance[i];
            // Gravity is updated before the subtraction, so the output uses the corrected
            // estimate.
            linearAcceleration[i] = acceleration[i] - gravity[i];
        }
        return linearAcceleration;
    }

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any event that is not from the gyroscope is treated as an accelerometer reading.
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                rotate(event.values, event.timestamp);
            } else {
                sensorSubject.onNext(correct(event.values));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
