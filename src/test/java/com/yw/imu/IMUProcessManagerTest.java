/*
 * Drives the shared detection manager with simulated accelerometer and gyroscope events through
 * Robolectric's sensor manager. Each test picks a mode with init(), feeds still or alternating
 * readings on one axis, and checks isCarMoving(), ending with stopDetect() so the singleton starts
 * the next test cleared.
 */
package com.yw.imu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class IMUProcessManagerTest {
    /**
     * A singleton, so its state carries from one test to the next unless stopDetect() clears it.
     */
    private final IMUProcessManager manager = IMUProcessManager.getInstance();
    private Context context;
    private ShadowSensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gyroscope;
    /**
     * Keeps rising across feed() calls within a test; JUnit makes a new instance, starting at
     * zero, for each test.
     */
    private long timestamp;

    @Before
    public void addSensors() {
        context = RuntimeEnvironment.getApplication();
        sensorManager = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // The shadow sensor manager has no sensors until they are added here.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensorManager.addSensor(accelerometer);
        sensorManager.addSensor(gyroscope);
    }

    /**
     * Sends 30 readings at 100 Hz, the given axis alternating by ±amplitude around gravity on z,
     * each after a still gyroscope reading; the last one comes after the detectors' 100 ms pause.
     */
    private void feed(int axis, float amplitude) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            float[] values = {0, 0, 9.8f};
            // An amplitude of 1 on x gives x values 1, -1, 1, ... with z fixed at 9.8.
            values[axis] += i % 2 == 0 ? amplitude : -amplitude;
            // 10,000,000 ns per step is 10 ms, or 100 Hz.
            timestamp += 10000000;
            if (i == 29) {
                // A real wall-clock sleep, since the pause is not driven by the event timestamps.
                Thread.sleep(100);
            }
            // The still gyroscope reading goes before each accelerometer reading, with the same
            // timestamp.
            send(gyroscope, new float[3]);
            send(accelerometer, values);
        }
    }

    private void send(Sensor sensor, float[] values) {
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(timestamp).build(), sensor);
    }

    @Test
    public void accelerationDetectsShakingUntilStopped() throws InterruptedException {
        manager.init(context, 0);
        manager.startDetect();
        // Zero amplitude makes every reading identical.
        feed(0, 0);
        assertFalse(manager.isCarMoving());
        feed(0, 1);
        assertTrue(manager.isCarMoving());
        // Latched: still readings leave it set, stopDetect() clears it.
        feed(0, 0);
        assertTrue(manager.isCarMoving());
        manager.stopDetect();
        assertFalse(manager.isCarMoving());
    }

    @Test
    public void fusionDetectsShaking() throws InterruptedException {
        manager.init(context, 1);
        manager.startDetect();
        feed(1, 0);
        assertFalse(manager.isCarMoving());
        feed(1, 1);
        assertTrue(manager.isCarMoving());
        manager.stopDetect();
    }

    @Test
    public void onlyXAndYAboveTheThresholdMeanMoving() throws InterruptedException {
        manager.init(context, 0);
        manager.startDetect();
        // Shaking on z alone does not count as moving.
        feed(2, 1);
        assertFalse(manager.isCarMoving());
        manager.stopDetect();

        // With the extra argument 100, the same ±1 shaking on x no longer counts as moving.
        manager.init(context, 1, 100);
        manager.startDetect();
        feed(0, 1);
        assertFalse(manager.isCarMoving());
        manager.stopDetect();
    }
}
