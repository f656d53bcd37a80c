/*
 * Checks the polling manager against a replay file: start() fails while the file is missing, and
 * once it exists no pair is read until the first reset 2 s after creation. After that each pass
 * over the file delivers its one pair, the watchdog reopens it after 1 s without data, and
 * unregistered listeners get nothing. The simulated clock is advanced by hand to trigger each
 * step.
 */
package com.yw.imu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YwImuManagerTest {
    /**
     * The polls wait with timeouts for pairs that arrive asynchronously.
     */
    private final BlockingQueue<float[]> pairs = new LinkedBlockingQueue<>();
    private final YwImuManager.SensorDataListener listener = (ax, ay, az, gx, gy, gz) -> pairs.add(new float[] {ax, ay, az, gx, gy, gz});

    @Test
    public void pollsPairsAndRestartsWhenTheyStop() throws Exception {
        // IMU_REPLAY_FILE must be set, or new File(null) throws NullPointerException.
        File replay = new File(System.getenv("IMU_REPLAY_FILE"));
        replay.delete();
        YwImuManager manager = YwImuManager.getInstance();
        // With the device's file missing, start() stops at openAcc and returns its code.
        assertNotEquals(0, manager.start());

        // One line of six numbers, in the listener's order: ax ay az gx gy gz.
        Files.writeString(replay.toPath(), "1 2 3 4 5 6\n");
        // A listener that unregisters itself on its first pair: the one after it still gets that pair.
        manager.register(new YwImuManager.SensorDataListener() {
            @Override
            public void onSensorData(float ax, float ay, float az, float gx, float gy, float gz) {
                manager.unregister(this);
            }
        });
        manager.register(listener);
        // Nothing is read before the first reset, 2 s after creation.
        assertNull(pairs.poll(300, TimeUnit.MILLISECONDS));
        // Advances the simulated clock, not real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6}, pairs.poll(5, TimeUnit.SECONDS), 0);

        // The file is at its end: after 1 s without a pair the watchdog reopens it.
        assertNull(pairs.poll(300, TimeUnit.MILLISECONDS));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6}, pairs.poll(5, TimeUnit.SECONDS), 0);

        // After this, even a further reopen delivers nothing to the queue.
        manager.unregister(listener);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(pairs.poll(300, TimeUnit.MILLISECONDS));
    }
}
