/*
 * Handles the home module's events: opening MainActivity, turning Bluetooth on, and keeping the
 * shake-to-unlock services in line with the saved setting. onLoaded and the shake event both call
 * handleShakeService. That method reads ConfigManager and the running-service list, then starts
 * ShakeService or stops it together with GuardService. showHome is called from outside to make
 * HomeFragment the root of an activity's fragment stack.
 */
package com.minedex.blelock.plugins.home;

import android.app.ActivityManager;
import android.content.Intent;

import com.minedex.annotation.SupportEvent;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.BIZEvent;
import com.minedex.blelock.core.IBusiness;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.plugins.home.shakeopen.GuardService;
import com.minedex.blelock.plugins.home.shakeopen.ShakeService;
import com.minedex.blelock.plugins.home.view.HomeFragment;
import com.minedex.blelock.utils.ServiceUtil;

public class HomeBusiness extends IBusiness {
    @Override
    public void onCreate() {
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Runs at load so that a shake service already running matches the current setting.
        handleShakeService();
    }

    @Override
    @SupportEvent({
            CoreConstants.EVENT_SHOW_MAIN,
            CoreConstants.EVENT_SHAKE_UNLOCK,
            CoreConstants.EVENT_ENABLE_BLE
    })
    public void bizEvent(BIZEvent event) {
        if (event.type() == CoreConstants.EVENT_SHOW_MAIN) {
            showMain();
        } else if (event.type() == CoreConstants.EVENT_SHAKE_UNLOCK) {
            handleShakeService();
        } else if (event.type() == CoreConstants.EVENT_ENABLE_BLE) {
            MessageService.self().removeMessage(CoreConstants.EVENT_ENABLE_BLE);
            BLEManager.self().enableBluetooth();
        }
    }


    public void showHome(BaseActivity activity) {
        HomeFragment fragment = BaseActivity.createFragment(HomeFragment.class, null);
        // Clearing the back stack first leaves the new HomeFragment as the only fragment entry.
        activity.clearBackStack();
        activity.replaceFragment(fragment, HomeFragment.class.getName(), false, false);
    }


    private void showMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK is required because the activity is started from getContext(), which need not
        // be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    private void handleShakeService() {
        // A null result from ServiceUtil means ShakeService is not running; both branches below
        // depend on it.
        ActivityManager.RunningServiceInfo serviceInfo = ServiceUtil.isServiceRunning(getContext(), ShakeService.class.getName());
        if (ConfigManager.self().isShakeUnlock()) {
            // When the setting is on and the service already runs, nothing is sent, so the running
            // ShakeService keeps its current threshold.
            if (serviceInfo == null) {
                Intent intent = new Intent(getContext(), ShakeService.class);
                ShakeService.initIntent(intent, ConfigManager.self().getShakeThreshold());
                getContext().startService(intent);
            }
        } else {
            // GuardService is stopped as well because each service restarts the other when it
            // finds it missing; both are stopped only when ShakeService was found running.
            if (serviceInfo != null) {
                Intent intent = new Intent(getContext(), ShakeService.class);
                getContext().stopService(intent);
                final Intent guardService = new Intent(getContext(), GuardService.class);
                getContext().stopService(guardService);
            }
        }
    }
}
