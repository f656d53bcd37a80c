/*
 * Contract for a sensor source that feeds registered observers and can be started, stopped or
 * reset.
 */
package com.selrono.fsensor.sensor;

import com.selrono.fsensor.observer.SensorSubject;

public interface FSensor {
    void register(SensorSubject.SensorObserver observer);

    void unregister(SensorSubject.SensorObserver observer);

    void start();

    void stop();

    void reset();
}
