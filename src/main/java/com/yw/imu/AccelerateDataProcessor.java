/*
 * Keeps sliding windows of the newest three-axis acceleration samples and judges stillness from
 * their spread. Callers add samples, wait for isFullWindow, then call isVehicleStatic, which
 * recomputes per-axis means and sample variances and compares them with a settable threshold.
 */
package com.yw.imu;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccelerateDataProcessor {
    private static final int WINDOW_SIZE = 20;
    private double varianceThreshold = 0.01;

    private List<Double> xValues;
    private List<Double> yValues;
    private List<Double> zValues;

    public AccelerateDataProcessor() {
        xValues = new ArrayList<>(WINDOW_SIZE);
        yValues = new ArrayList<>(WINDOW_SIZE);
        zValues = new ArrayList<>(WINDOW_SIZE);
    }

    public void addAccelerationData(double x, double y, double z) {
        xValues.add(x);
        yValues.add(y);
        zValues.add(z);

        // Trims after adding, so each list holds at most the 20 newest samples; the 21st add drops
        // the oldest from all three lists.
        if (xValues.size() > WINDOW_SIZE) {
            xValues.remove(0);
            yValues.remove(0);
            zValues.remove(0);
        }
    }

    public boolean isFullWindow() {
        return xValues.size() >= WINDOW_SIZE;
    }

    double xMean;
    double yMean;
    double zMean;
    double xVar;
    double yVar;
    double zVar;
    public boolean isVehicleStatic() {
        xMean = calculateMean(xValues);
        yMean = calculateMean(yValues);
        zMean = calculateMean(zValues);

        xVar = calculateVariance(xValues, xMean);
        yVar = calculateVariance(yValues, yMean);
        zVar = calculateVariance(zValues, zMean);

        Log.i("AccelerateDataProcessor", " xVar = " + xVar + " yVar = " + yVar + " zVar = " + zVar);

        // Static only when both the x and y variances are at or below the threshold; a variance
        // exactly equal to it counts as static.
        if (xVar > varianceThreshold || yVar > varianceThreshold) {
            return false;
        } else {
            return true;
        }
    }

    public void setVarianceThreshold(double varianceThreshold) {
        this.varianceThreshold = varianceThreshold;
    }

    private double calculateMean(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.size();
    }

    private double calculateVariance(List<Double> values, double mean) {
        double squaredDeviationSum = 0;
        for (double value : values) {
            squaredDeviationSum += (value - mean) * (value - mean);
        }
        // Sample variance over n - 1: x values 0, 0 and 0.2 give a mean of 0.067 and a variance of
        // 0.013, above the default 0.01.
        return squaredDeviationSum / (values.size() - 1);
    }
}
