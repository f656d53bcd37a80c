/*
 * Singleton Java face of the native imujni library, with enable, open, close, disable and read
 * calls for the accelerometer and gyroscope.
 */
package com.yw.imu;

public class ImuNative {

    private static ImuNative sInstance = null;

    static {
        // Runs at class load; if the library is missing, loading fails there with
        // UnsatisfiedLinkError.
        System.loadLibrary("imujni");
    }

    private ImuNative() {
    }

    public static synchronized ImuNative getInstance() {
        if (sInstance == null) {
            sInstance = new ImuNative();
        }
        return sInstance;
    }

    // Acc
    public native int enableAcc();
    public native int disableAcc();
    public native int openAcc();
    public native int closeAcc();
    public native ImuData  getDataAcc();

    // Gyro
    public native int enableGyro();
    public native int disableGyro();
    public native int openGyro();
    public native int closeGyro();
    public native ImuData  getDataGyro();

}
