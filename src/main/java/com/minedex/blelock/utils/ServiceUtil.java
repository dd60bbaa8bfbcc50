package com.minedex.blelock.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service helpers.
 */
public final class ServiceUtil {

    private ServiceUtil() {
    }

    /**
     * The running service whose class name is className, or null when it is not running.
     */
    public static ActivityManager.RunningServiceInfo isServiceRunning(Context context, String className) {
        // Null arguments are reported as not running.
        if (context == null || className == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Integer.MAX_VALUE asks for every service. Newer Android versions list only the caller's
        // own services here.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The full class name must match. The first match is returned.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
