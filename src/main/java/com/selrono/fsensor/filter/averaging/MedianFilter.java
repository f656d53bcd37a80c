/*
 * Smooths each axis of a stream of readings with a running median. Each call adds a copy of the
 * reading to a sliding list, drops the oldest once it holds more than WINDOW_SIZE, then sorts each
 * axis across the list and takes its middle.
 */
package com.selrono.fsensor.filter.averaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Median of the latest WINDOW_SIZE readings, axis by axis, the new reading included.
 */
public class MedianFilter {
    private static final int WINDOW_SIZE = 5;

    private final List<float[]> window = new ArrayList<>(WINDOW_SIZE + 1);

    public float[] filter(float[] values) {
        // Cloned so that a caller reusing its array cannot change readings already in the window.
        window.add(values.clone());
        if (window.size() > WINDOW_SIZE) {
            window.remove(0);
        }

        float[] output = new float[values.length];
        // Shorter than WINDOW_SIZE for the first four calls; with two readings of 1 and 9 the axis
        // sorts to [1, 9], middle is 1, and the output is (1 + 9) / 2 = 5.
        float[] axis = new float[window.size()];
        int middle = axis.length / 2;
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < axis.length; j++) {
                // Every reading in the window must have at least values.length entries.
                axis[j] = window.get(j)[i];
            }
            Arrays.sort(axis);
            // An even count takes the mean of the two middle values.
            output[i] = axis.length % 2 == 1 ? axis[middle] : (axis[middle - 1] + axis[middle]) / 2;
        }
        return output;
    }
}
