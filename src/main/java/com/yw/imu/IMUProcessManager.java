/*
 * Process-wide entry point that runs one of two motion detectors, chosen by the type given to
 * init. Start, stop and the moving query all dispatch on detectType, so init must come first.
 * Otherwise the chosen detector field is null and the call throws NullPointerException.
 */
package com.yw.imu;

import android.content.Context;

public class IMUProcessManager {

    private AccelerateMotionDetector accelerateMotionDetector;
    private FusionMotionDetector fusionMotionDetector;
    private int detectType = 0; //0:accelerate, other:fusion

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile IMUProcessManager singleton;
    private IMUProcessManager() {
    }
    public static IMUProcessManager getInstance() {
        if (singleton == null) {
            synchronized (IMUProcessManager.class) {
                if (singleton == null) {
                    singleton = new IMUProcessManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Type 0 builds an AccelerateMotionDetector and any other value a FusionMotionDetector;
     * calling init again replaces only the detector of the new type.
     */
    public void init(Context context, int type, double threshold) {
        detectType = type;
        if (detectType == 0) {
            accelerateMotionDetector = new AccelerateMotionDetector(context, threshold);
        } else {
            fusionMotionDetector = new FusionMotionDetector(context, threshold);
        }
    }

    public void init(Context context, int type) {
        detectType = type;
        if (detectType == 0) {
            accelerateMotionDetector = new AccelerateMotionDetector(context);
        } else {
            fusionMotionDetector = new FusionMotionDetector(context);
        }
    }

    public void startDetect() {
        if (detectType == 0) {
            accelerateMotionDetector.start();
        } else {
            fusionMotionDetector.start();
        }
    }

    /**
     * Also clears the moving latch, so the next session starts from not moving.
     */
    public void stopDetect() {
        if (detectType == 0) {
            accelerateMotionDetector.stop();
            accelerateMotionDetector.resetMoving();
        } else {
            fusionMotionDetector.stop();
            fusionMotionDetector.resetMoving();
        }
    }

    public boolean isCarMoving() {
        if (detectType == 0) {
            return accelerateMotionDetector.isVehicleMoving();
        } else {
            return fusionMotionDetector.isVehicleMoving();
        }
    }
}
