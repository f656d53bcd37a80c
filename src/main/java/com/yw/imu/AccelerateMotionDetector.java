/*
 * Flags movement from linear acceleration. Each reading from a LowPassLinearAccelerationSensor
 * passes through a median filter into an AccelerateDataProcessor window. At most once per 100 ms a
 * full window is tested, and a non-static result latches isVehicleMoving until resetMoving clears
 * it.
 */
package com.yw.imu;

import android.content.Context;
import android.util.Log;

import com.selrono.fsensor.filter.averaging.MedianFilter;
import com.selrono.fsensor.observer.SensorSubject;
import com.selrono.fsensor.sensor.FSensor;
import com.selrono.fsensor.sensor.acceleration.LowPassLinearAccelerationSensor;

public class AccelerateMotionDetector {
    private static final String TAG = "AccelerateMotionDetector";
    private FSensor fSensor;

    private static final long TIME_INTERVAL = 100;
    private long lastTime = 0;

    private AccelerateDataProcessor accelerateDataProcessor;
    private MedianFilter filter;

    public AccelerateMotionDetector(Context context) {
        filter = new MedianFilter();
        fSensor = new LowPassLinearAccelerationSensor(context);
        accelerateDataProcessor = new AccelerateDataProcessor();
    }

    /**
     * Same as the one-argument form, then replaces the processor's default variance threshold.
     */
    public AccelerateMotionDetector(Context context, double threshold) {
        this(context);
        accelerateDataProcessor.setVarianceThreshold(threshold);
    }

    public void start() {
        fSensor.register(accelerationObserver);
        fSensor.start();
    }

    public void stop() {
        fSensor.unregister(accelerationObserver);
        fSensor.stop();
    }

    /**
     * Only the observer sets it, and only to true; later static windows leave it set.
     */
    boolean isVehicleMoving = false;
    private final SensorSubject.SensorObserver accelerationObserver = new SensorSubject.SensorObserver() {
        @Override
        public void onSensorChanged(float[] values) {
            float[] accelerationData = filter.filter(values);
            accelerateDataProcessor.addAccelerationData(accelerationData[0], accelerationData[1], accelerationData[2]);
            // lastTime starts at 0, so the first reading passes this gate while the window still
            // holds just one sample.
            if (System.currentTimeMillis() - lastTime >= TIME_INTERVAL) {
                if (accelerateDataProcessor.isFullWindow()) {
                    if (!accelerateDataProcessor.isVehicleStatic()) {
                        isVehicleMoving = true;
                        Log.e(TAG, "isVehicleStatic:" + false);
                    } else {
                        Log.d(TAG, "isVehicleStatic:" + true);
                    }
                }
                // Updated whether or not the window was full, so tests stay at least 100 ms apart;
                // samples keep entering the window in between.
                lastTime = System.currentTimeMillis();
            }
        }
    };

    public boolean isVehicleMoving() {
        return isVehicleMoving;
    }

    public void resetMoving() {
        isVehicleMoving = false;
    }
}
