/*
 * Holds sliding windows of the newest three-axis samples and decides stillness from their sample
 * variances. Once isFullWindow is true, isVehicleStatic recomputes the means and variances and
 * compares the x and y variances with the threshold.
 */
package com.yw.imu;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FusionDataProcessor {
    private static final int WINDOW_SIZE = 20;
    private double varianceThreshold = 0.01;

    private List<Double> xValues;
    private List<Double> yValues;
    private List<Double> zValues;

    public FusionDataProcessor() {
        xValues = new ArrayList<>(WINDOW_SIZE);
        yValues = new ArrayList<>(WINDOW_SIZE);
        zValues = new ArrayList<>(WINDOW_SIZE);
    }

    public void addAccelerationData(double x, double y, double z) {
        xValues.add(x);
        yValues.add(y);
        zValues.add(z);

        // Removing index 0 after each add keeps the 20 newest samples per axis, in arrival order.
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

        Log.d("FusionDataProcessor", " xVar = " + xVar + " yVar = " + yVar + " zVar = " + zVar);

        // An x or y variance above the threshold means not static; a variance exactly equal to it
        // still counts as static.
        if (xVar > varianceThreshold || yVar > varianceThreshold) {
            return false;
        } else {
            return true;
        }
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
        // With one sample this is 0/0, which gives NaN; NaN fails the test above and reads as
        // static, so callers wait for a full window.
        return squaredDeviationSum / (values.size() - 1);
    }

    public void setVarianceThreshold(double varianceThreshold) {
        this.varianceThreshold = varianceThreshold;
    }
}
