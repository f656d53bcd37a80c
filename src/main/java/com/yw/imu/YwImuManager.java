package com.yw.imu;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that polls accelerometer and gyroscope readings through ImuNative in a loop and passes
 * each pair to the listeners.
 */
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
        // Messages run on imu_thread. The native reads run on the executor, so a blocked read
        // cannot stop MSG_RESET from being handled.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_GET_DATA:
                        // Cleared so a pair from the previous poll is never delivered again.
                        imuDataAcc = null;
                        imuDataGyro = null;
                        // Watchdog: if a complete pair has not arrived within 1000 ms, MSG_RESET
                        // restarts the sensors.
                        mHandler.sendEmptyMessageDelayed(MSG_RESET, 1000);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                imuDataAcc = ImuNative.getInstance().getDataAcc();
                                imuDataGyro = ImuNative.getInstance().getDataGyro();
                                if (imuDataAcc != null && imuDataGyro != null) {
                                    // The watchdog is cancelled only when both readings are
                                    // non-null. Otherwise it fires within a second.
                                    mHandler.removeMessages(MSG_RESET);

                                    if (!mListeners.isEmpty()) {
                                        // Listeners are called on the executor thread, not on
                                        // imu_thread.
                                        for (int i = 0; i < mListeners.size(); i++) {
                                            mListeners.get(i).onSensorData(imuDataAcc.x, imuDataAcc.y, imuDataAcc.z, imuDataGyro.x, imuDataGyro.y, imuDataGyro.z);
                                        }
                                    }
                                }
                                // Queues the next poll whether or not data arrived, so polling is
                                // continuous.
                                mHandler.sendEmptyMessage(MSG_GET_DATA);
                            }
                        });
                        break;
                    case MSG_RESET:
                        // Drops a queued poll so only one polling loop runs after the restart.
                        mHandler.removeMessages(MSG_GET_DATA);
                        YwImuManager.getInstance().stop();
                        int ret = YwImuManager.getInstance().start();
                        Log.i(TAG, "start ret:" + ret);
                        mHandler.sendEmptyMessage(MSG_GET_DATA);
                        break;
                    default:
                        break;
                }
            }
        };
        // The first reset, after 2000 ms, opens the sensors and starts the polling loop. Nothing
        // is read before then.
        mHandler.sendEmptyMessageDelayed(MSG_RESET, 2000);
    }

    public static final int MSG_GET_DATA = 1;
    public static final int MSG_RESET = 2;
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;

    private final List<SensorDataListener> mListeners = new ArrayList<>();

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Enables both sensors, then opens both. It returns at the first non-zero code, and steps
     * already done stay applied.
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
     * Reverse of start: closes both sensors, then disables both. It stops at the first non-zero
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

    private ImuData imuDataAcc = null;
    private ImuData imuDataGyro = null;

    public interface SensorDataListener {
        void onSensorData(float accelerometerX, float accelerometerY, float accelerometerZ, float gyroX, float gyroY, float gyroZ);
    }

    public void register(SensorDataListener listener) {
        if (listener != null)
            mListeners.add(listener);
    }

    public void unregister(SensorDataListener listener) {
        if (listener != null)
            mListeners.remove(listener);
    }
}
