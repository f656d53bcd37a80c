/*
 * Fans out each new sensor output to a list of observers, in the order they registered, on the
 * caller's thread.
 */
package com.selrono.fsensor.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a sensor's observers and hands each new output to all of them.
 */
public class SensorSubject {
    private final List<SensorObserver> observers = new ArrayList<>();

    public interface SensorObserver {
        void onSensorChanged(float[] values);
    }

    public void register(SensorObserver observer) {
        // Duplicates are kept, so an observer registered twice is called twice per output.
        observers.add(observer);
    }

    public void unregister(SensorObserver observer) {
        // Removes only the first matching entry.
        observers.remove(observer);
    }

    public void onNext(float[] values) {
        for (int i = 0; i < observers.size(); i++) {
            // Every observer gets the same array.
            observers.get(i).onSensorChanged(values);
        }
    }
}
