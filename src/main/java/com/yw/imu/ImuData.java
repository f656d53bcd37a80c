/*
 * Plain holder for one three-axis reading, written through public fields.
 */
package com.yw.imu;

/**
 * One reading of a sensor, x y z, filled in by the native library.
 */
public class ImuData {
    public float x;
    public float y;
    public float z;
}
