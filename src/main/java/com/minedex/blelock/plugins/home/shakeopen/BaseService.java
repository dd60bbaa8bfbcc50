/*
 * Base class for the shake services that holds the shake threshold shared by ShakeService and
 * GuardService. The threshold starts at SHAKE_THRESHOLD_LOW. It is replaced by the extra in each
 * start intent or by a local broadcast from notifyThresholdChanged, so a running service picks up
 * a new value without a restart. initIntent and notifyThresholdChanged write the same extra key
 * that onStartCommand and SettingReceiver read.
 */
package com.minedex.blelock.plugins.home.shakeopen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.minedex.blelock.common.AppConstants;

public class BaseService extends Service {

    public static final String SHAKE_SETTING_ACTION = "com.minedex.blelock.shakeopen.setting";
    private static final String KEY_SHAKE_THRESHOLD = "ShakeThreshold";
    private SettingReceiver mSettingReceiver;
    protected int mShakeThreshold = AppConstants.SHAKE_THRESHOLD_LOW;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("cwf", "-----BaseService----onCreate----");

        // The receiver is registered here and unregistered in onDestroy, so it only hears
        // broadcasts while the service exists.
        mSettingReceiver = new SettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHAKE_SETTING_ACTION);
        // in-app only: no other app can change the threshold
        LocalBroadcastManager.getInstance(this).registerReceiver(mSettingReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("cwf", "-----BaseService----onDestroy----");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSettingReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent != null) {
            // Passing the current value as the default leaves the threshold unchanged when the
            // extra is absent.
            mShakeThreshold = intent.getIntExtra(KEY_SHAKE_THRESHOLD, mShakeThreshold);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is how
        // the null intent above arrives.
        return START_STICKY;
    }

    private class SettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mShakeThreshold = intent.getIntExtra(KEY_SHAKE_THRESHOLD, mShakeThreshold);
            Log.e("cwf", "-----SettingReceiver----mShakeThreshold=" + mShakeThreshold);
        }
    }


    public static void initIntent(Intent intent, int shakeThreshold) {
        intent.putExtra(KEY_SHAKE_THRESHOLD, shakeThreshold);
    }

    /**
     * Every BaseService instance alive in this process receives the value; a service that is not
     * running only gets a threshold from its next start intent.
     */
    public static void notifyThresholdChanged(Context context, int shakeThreshold) {
        Intent intent = new Intent(SHAKE_SETTING_ACTION);
        intent.putExtra(KEY_SHAKE_THRESHOLD, shakeThreshold);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("cwf", "-----BaseService----onBind----");
        // Returning null means clients cannot bind to the service.
        return null;
    }
}
