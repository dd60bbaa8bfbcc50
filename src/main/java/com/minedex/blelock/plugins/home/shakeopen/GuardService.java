/*
 * Watchdog that, once started, checks every second whether ShakeService is running and starts it
 * again with the stored threshold if it is not. ShakeService runs the same check on this service,
 * so each restarts the other. The loop ends when onDestroy removes the pending check.
 */
package com.minedex.blelock.plugins.home.shakeopen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.minedex.blelock.utils.ServiceUtil;

public class GuardService extends BaseService {
    private static final int CHECK_RUNNING = 1;
    /**
     * Created without a Looper argument while the service is constructed on the main thread, so
     * the checks run on the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_RUNNING) {
                Context context = GuardService.this;
                ActivityManager.RunningServiceInfo serviceInfo = ServiceUtil.isServiceRunning(context, ShakeService.class.getName());
                if (serviceInfo == null) {
                    Intent intent = new Intent(context, ShakeService.class);
                    ShakeService.initIntent(intent, mShakeThreshold);
                    context.startService(intent);
                }

                // Each check re-posts itself one second later, which keeps the loop going without
                // a timer.
                handler.sendEmptyMessageDelayed(CHECK_RUNNING, 1 * 1000);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("cwf", "-----GuardService----onCreate----");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("cwf", "-----GuardService----onDestroy----");

        handler.removeMessages(CHECK_RUNNING);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("cwf", "-----GuardService----onBind----");
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.e("cwf", "-----GuardService----onStartCommand----");
        int ret = super.onStartCommand(intent, flags, startId);
        // Each start command posts an immediate first check.
        handler.sendEmptyMessage(CHECK_RUNNING);
        return ret;
    }
}
