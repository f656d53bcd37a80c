/*
 * Estimates linear acceleration from the accelerometer alone by keeping an exponential average of
 * the readings as gravity. Each event blends the reading into gravity, subtracts the updated
 * gravity from the reading and hands the result to the observers; reset() makes the next reading
 * the new starting point.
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
 * Linear acceleration from the accelerometer alone: a low-pass filter estimates gravity, and the
 * observers get the reading minus that estimate.
 */
public class LowPassLinearAccelerationSensor implements FSensor {
    // Weight of the previous gravity estimate in each update.
    private static final float ALPHA = 0.9f;

    private final SensorManager sensorManager;
    private final SensorSubject sensorSubject = new SensorSubject();
    /**
     * Null until the first reading and after reset().
     */
    private float[] gravity;

    public LowPassLinearAccelerationSensor(Context context) {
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
        // ALPHA applies per event, so how fast gravity follows depends on the rate the sensor
        // delivers.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(listener);
    }

    @Override
    public void reset() {
        gravity = null;
    }

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The estimate starts at the first reading, so a still device reads zero from the start.
            if (gravity == null) {
                gravity = event.values.clone();
            }
            float[] linearAcceleration = new float[3];
            // Only the first three values of an event are used.
            for (int i = 0; i < 3; i++) {
                // With gravity 9.8 and a reading of 10.8, gravity becomes 0.9 * 9.8 + 0.1 * 10.8 =
                // 9.9 and the output is 10.8 - 9.9 = 0.9.
                gravity[i] = ALPHA * gravity[i] + (1 - ALPHA) * event.values[i];
                linearAcceleration[i] = event.values[i] - gravity[i];
            }
            // A new array per event, so an observer may keep it.
            sensorSubject.onNext(linearAcceleration);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
