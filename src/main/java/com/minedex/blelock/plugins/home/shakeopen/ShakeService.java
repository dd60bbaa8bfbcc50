/*
 * Foreground service that watches the accelerometer and, after three fast movements within two
 * seconds, vibrates and asks ShakeUnlock to open the user's lock. Sensor events go to speed, which
 * measures the change in acceleration between readings at least 50 ms apart and compares it,
 * scaled, with the threshold kept by BaseService. The handler runs a one-second loop that restarts
 * GuardService if it has stopped, and it is also the target for shake messages and for
 * ShakeUnlock's result toasts. The sensor listener lives from onCreate to onDestroy, and the check
 * loop from the first start command to onDestroy.
 */
package com.minedex.blelock.plugins.home.shakeopen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;

import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.utils.ServiceUtil;

public class ShakeService extends BaseService {

    private static final int SENSOR_SHAKE = 10;
    private static final int CHECK_RUNNING = 1;
    /**
     * shakeCount and firstShakeTime track the current burst: how many fast readings so far and
     * when the first one arrived.
     */
    int shakeCount = 0;
    long firstShakeTime;
    /**
     * Readings that arrive less than this many milliseconds after the last accepted one are
     * ignored.
     */
    private static final int UPDATE_INTERVAL_TIME = 50;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Vibrator vibrator;
    /**
     * Starts at 0, so the first reading's interval is the whole epoch time and its speed comes out
     * near zero.
     */
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private ShakeUnlock mShakeUnlock;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("cwf", "-----ShakeService----onCreate----");

        mShakeUnlock = new ShakeUnlock(this);
        initShake();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("cwf", "-----ShakeService----onDestroy----");

        // Removing CHECK_RUNNING ends the GuardService check loop; the listener is then
        // unregistered so that no shake arrives after destruction.
        handler.removeMessages(CHECK_RUNNING);
        closeShake();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("cwf", "-----ShakeService----onStartCommand----");
        super.onStartCommand(intent, flags, startId);

        handler.sendEmptyMessage(CHECK_RUNNING);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        Notification noti = new Notification.Builder(this)
                .setContentTitle(getString(R.string.shake_to_unlock))
                .setContentText(getString(R.string.touch_stop_service))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // A foreground service with an ongoing notification has higher priority, so the system is
        // less likely to kill it; tapping the notification opens MainActivity.
        startForeground(12346, noti);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("cwf", "-----ShakeService----onBind----");
        return null;
    }

    /**
     * Built without a Looper on the main thread during construction, so messages, including those
     * posted by ShakeUnlock, run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_RUNNING) {
                Context context = ShakeService.this;
                ActivityManager.RunningServiceInfo serviceInfo = ServiceUtil.isServiceRunning(context, GuardService.class.getName());
                if (serviceInfo == null) {
                    Intent intent = new Intent(ShakeService.this, GuardService.class);
                    GuardService.initIntent(intent, mShakeThreshold);
                    context.startService(intent);
                }

                // Re-posted every second while the service lives, so a stopped GuardService is
                // started again within about a second.
                handler.sendEmptyMessageDelayed(CHECK_RUNNING, 1 * 1000);
            } else if (msg.what == SENSOR_SHAKE) {
                Log.i("cwf", "检测到摇晃，执行操作！");
                Log.i("cwf", "-----" + (++logCount));
            }

            super.handleMessage(msg);
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            speed(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void initShake() {
        // Without a sensor manager or an accelerometer, nothing is registered and the service
        // never detects a shake.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void closeShake() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private void toUnlock() {
        Message msg = new Message();
        msg.what = SENSOR_SHAKE;
        // The log message is queued before unlock runs; unlock may later post its result toast on
        // this same handler.
        handler.sendMessage(msg);
        mShakeUnlock.unlock(handler);
    }

    private void normal(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        if (currentUpdateTime - lastUpdateTime >= UPDATE_INTERVAL_TIME) {
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            Log.d("cwf", "--------x=" + Math.abs(x) + "---y=" + Math.abs(y) + "----z=" + Math.abs(z));
            if (Math.abs(x) > 15 || Math.abs(y) > 15 || Math.abs(z) > 15) {
                if (shakeCount == 0) {
                    firstShakeTime = currentUpdateTime;
                }
                shakeCount++;
                Log.d("cwf", "-------count=" + shakeCount);
                if (shakeCount < 3) {
                    if (currentUpdateTime - firstShakeTime > 2000) {//超时重新计算
                        Log.e("cwf", "---timeout---111---count=" + shakeCount);
                        shakeCount = 1;
                        firstShakeTime = currentUpdateTime;
                    }
                } else {
                    if (currentUpdateTime - firstShakeTime > 2000) {//超时重新计算
                        Log.e("cwf", "---timeout---222---count=" + shakeCount);
                        shakeCount = 1;
                        firstShakeTime = currentUpdateTime;
                    } else {
                        shakeCount = 0;
                        vibrator.vibrate(200);
                        toUnlock();
                    }
                }
            }
        }
    }

    int logCount = 0;
    private void speed(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // Inside the branch, timeInterval is at least 50 ms, so the division below never divides
        // by zero.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval >= UPDATE_INTERVAL_TIME) {
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;

            // Speed is the length of the change vector per millisecond, times 100. For example,
            // deltas (3, 4, 0) over 50 ms give sqrt(25) = 5, then 5 / 50 * 100 = 10, which counts
            // as a shake when mShakeThreshold is 10 or less.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 100;
            if (speed >= mShakeThreshold) {
                if (shakeCount == 0) {
                    firstShakeTime = currentUpdateTime;
                }
                shakeCount++;
                Log.d("cwf", "-------count=" + shakeCount);
                // With fewer than three readings so far, a reading more than 2000 ms after the
                // burst began starts a new burst that counts only itself.
                if (shakeCount < 3) {
                    if (currentUpdateTime - firstShakeTime > 2000) {//超时重新计算
                        Log.e("cwf", "---timeout---111---count=" + shakeCount);
                        shakeCount = 1;
                        firstShakeTime = currentUpdateTime;
                    }
                } else {
                    // Third reading: for readings at 0, 400 and 900 ms, the count resets to 0, the
                    // phone vibrates for 200 ms and toUnlock runs; for readings at 0, 400 and 2100
                    // ms, the count restarts at 1 from 2100.
                    if (currentUpdateTime - firstShakeTime > 2000) {//超时重新计算
                        Log.e("cwf", "---timeout---222---count=" + shakeCount);
                        shakeCount = 1;
                        firstShakeTime = currentUpdateTime;
                    } else {
                        shakeCount = 0;
                        vibrator.vibrate(200);
                        toUnlock();
                    }
                }
            }
        }
    }


}
