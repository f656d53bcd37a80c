/*
 * Flags movement from Kalman-fused linear acceleration. Raw observer readings go unfiltered into a
 * FusionDataProcessor window. At most every 100 ms a full window is tested, and the first
 * non-static result latches isVehicleMoving until resetMoving clears it.
 */
package com.yw.imu;

import android.content.Context;
import android.util.Log;

import com.selrono.fsensor.observer.SensorSubject;
import com.selrono.fsensor.sensor.FSensor;
import com.selrono.fsensor.sensor.acceleration.KalmanLinearAccelerationSensor;

public class FusionMotionDetector {
    private static final String TAG = "FusionMotionDetector";
    private FSensor fSensor;

    private static final long TIME_INTERVAL = 100;
    private long lastTime = 0;

    private FusionDataProcessor fusionDataProcessor;

    public FusionMotionDetector(Context context) {
        fSensor = new KalmanLinearAccelerationSensor(context);
        fusionDataProcessor = new FusionDataProcessor();
    }

    public FusionMotionDetector(Context context, double threshold) {
        this(context);
        fusionDataProcessor.setVarianceThreshold(threshold);
    }

    public void start() {
        fSensor.register(sensorFusionObserver);
        fSensor.start();
    }

    public void stop() {
        fSensor.unregister(sensorFusionObserver);
        fSensor.stop();
    }

    /**
     * Stays true after the vehicle stops; IMUProcessManager clears it through resetMoving when
     * detection stops.
     */
    private boolean isVehicleMoving = false;
    private final SensorSubject.SensorObserver sensorFusionObserver = new SensorSubject.SensorObserver() {
        @Override
        public void onSensorChanged(float[] values) {
            // Uses the first three entries of values, which must therefore hold at least three.
            fusionDataProcessor.addAccelerationData(values[0], values[1], values[2]);
            if (System.currentTimeMillis() - lastTime >= TIME_INTERVAL) {
                if (fusionDataProcessor.isFullWindow()) {
                    // Computes the variances once for the log and again for the decision; both see
                    // the same window, since nothing is added between them.
                    Log.d(TAG, "isVehicleStatic:" + fusionDataProcessor.isVehicleStatic());
                    if (!fusionDataProcessor.isVehicleStatic()) {
                        isVehicleMoving = true;
                    }
                }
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
