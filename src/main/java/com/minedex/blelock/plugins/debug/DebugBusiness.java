/*
 * A plugin whose load hook runs the parent's onLoaded and then calls startDebug; onCreate and
 * bizEvent do nothing, and getDeviceInfo builds a new DeviceInfo on each call.
 */
package com.minedex.blelock.plugins.debug;

import com.minedex.blelock.core.BIZEvent;
import com.minedex.blelock.core.IBusiness;
import com.minedex.debug.visual.DeviceInfo;

public class DebugBusiness extends IBusiness {

    private static final int OPEN_DEBUG = 1;
    private static final int CLOSE_DEBUG = 0;

    @Override
    public void onCreate() {

    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        startDebug();
    }

    @Override
    public void bizEvent(BIZEvent event) {

    }

    private void startDebug() {
    }

    private DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }
}
