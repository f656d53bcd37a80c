/*
 * Polls accelerometer and gyroscope readings through ImuNative in an endless loop and hands each
 * pair to registered listeners. A handler on imu_thread drives the loop: MSG_RESET closes and
 * reopens the sensors and starts a new poll generation. Each MSG_GET_DATA arms a one-second reset
 * before giving one read to the single-thread executor. A read that returns both samples cancels
 * the pending resets and notifies listeners, and every read posts the next poll. So the sensors
 * restart only when no read delivers both samples for about a second.
 */
package com.yw.imu;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YwImuManager {
    private static final String TAG = "YwImuManager";

    private static volatile YwImuManager instance;

    public static YwImuManager getInstance() {
        if (instance == null) {
            synchronized (YwImuManager.class) {
                if (instance == null) {
                    instance = new YwImuManager();
                }
            }
        }
        return instance;
    }

    private YwImuManager() {
        mHandlerThread = new HandlerThread("imu_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_GET_DATA:
                        // A poll posted by a read that was still running at the last reset: that
                        // reset already started the loop again.
                        if (msg.arg1 != mPollGeneration)
                            break;
                        final int generation = msg.arg1;
                        imuDataAcc = null;
                        imuDataGyro = null;
                        // Watchdog: unless a read that delivers both samples removes it, a restart
                        // fires one second later.
                        mHandler.sendEmptyMessageDelayed(MSG_RESET, 1000);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Kept in locals: imu_thread clears the fields for the next poll.
                                final ImuData acc = imuDataAcc = ImuNative.getInstance().getDataAcc();
                                final ImuData gyro = imuDataGyro = ImuNative.getInstance().getDataGyro();
                                // A null sample skips the listeners but still posts the next poll,
                                // so polling goes on until the pending reset fires.
                                if (acc != null && gyro != null) {
                                    mHandler.removeMessages(MSG_RESET);

                                    if (!mListeners.isEmpty()) {
                                        for (SensorDataListener listener : mListeners) {
                                            // Listeners run on the executor thread, not on
                                            // imu_thread or the caller's thread.
                                            listener.onSensorData(acc.x, acc.y, acc.z, gyro.x, gyro.y, gyro.z);
                                        }
                                    }
                                }
                                mHandler.obtainMessage(MSG_GET_DATA, generation, 0).sendToTarget();
                            }
                        });
                        break;
                    case MSG_RESET:
                        // Drops a queued poll, and the new generation drops those that reads still
                        // running post later, so only one polling loop runs after the restart.
                        mHandler.removeMessages(MSG_GET_DATA);
                        // The result of stop is ignored and the result of start is only logged;
                        // polling restarts either way.
                        YwImuManager.getInstance().stop();
                        int ret = YwImuManager.getInstance().start();
                        Log.i(TAG, "start ret:" + ret);
                        mHandler.obtainMessage(MSG_GET_DATA, ++mPollGeneration, 0).sendToTarget();
                        break;
                    default:
                        break;
                }
            }
        };
        // This first reset, two seconds after construction, is what first opens the sensors and
        // starts the polling loop.
        mHandler.sendEmptyMessageDelayed(MSG_RESET, 2000);
    }

    public static final int MSG_GET_DATA = 1;
    public static final int MSG_RESET = 2;
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;

    // Changed by callers' threads while the executor walks it.
    private final List<SensorDataListener> mListeners = new CopyOnWriteArrayList<>();

    // The current polling loop; read and changed on imu_thread only.
    private int mPollGeneration = 0;

    /**
     * A single thread means reads never overlap; a stalled read delays every later one.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Enables, then opens, the accelerometer and gyroscope in that order, returning the first
     * nonzero code without running the later steps; 0 means every step succeeded.
     */
    public int start() {
        int ret = ImuNative.getInstance().enableAcc();
        Log.i(TAG, "enableAcc ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().enableGyro();
        Log.i(TAG, "enableGyro ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().openAcc();
        Log.i(TAG, "openAcc ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().openGyro();
        Log.i(TAG, "openGyro ret:" + ret);
        return ret;
    }

    /**
     * Closes both sensors, then disables them, with the same early return on the first nonzero
     * code.
     */
    public int stop() {
        int ret = ImuNative.getInstance().closeAcc();
        Log.i(TAG, "closeAcc ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().closeGyro();
        Log.i(TAG, "closeGyro ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().disableAcc();
        Log.i(TAG, "disableAcc ret:" + ret);
        if (ret != 0)
            return ret;

        ret = ImuNative.getInstance().disableGyro();
        Log.i(TAG, "disableGyro ret:" + ret);
        return ret;
    }

    /**
     * Set by each read on the executor and cleared to null by each poll on imu_thread.
     */
    private volatile ImuData imuDataAcc = null;
    private volatile ImuData imuDataGyro = null;

    public interface SensorDataListener {
        void onSensorData(float accelerometerX, float accelerometerY, float accelerometerZ, float gyroX, float gyroY, float gyroZ);
    }

    /**
     * Null is ignored; adding the same listener twice makes it get called twice per reading.
     */
    public void register(SensorDataListener listener) {
        if (listener != null)
            mListeners.add(listener);
    }

    public void unregister(SensorDataListener listener) {
        if (listener != null)
            mListeners.remove(listener);
    }
}
