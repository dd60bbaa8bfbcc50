/*
 * Shared fixed values: three shake thresholds, an encryption key string, a server URL prefix and a
 * tree of folders on external storage. Each folder path is built by appending to the one above it,
 * so all of them sit under APP_DIR, and CONFIG_PATH is the file that ConfigManager reads and
 * writes.
 */
package com.minedex.blelock.common;

import android.os.Environment;

/**
 * Should security sensitive message
 * write all final constant data
 */

public final class AppConstants {
    /**
     * The numbers get smaller as the named level rises, and ConfigManager starts from the LOW
     * value.
     */
    public static final int SHAKE_THRESHOLD_LOW = 15;
    public static final int SHAKE_THRESHOLD_MIDDLE = 11;
    public static final int SHAKE_THRESHOLD_HIGH = 6;

    public static final String ENCRYPT_PASSWORD = "ENCRYPT_PASSWORD_PLACEHOLDER";

    public static final String URL_MAIN_PRE = "http://iot.vendor.example/smartiot";

    /**
     * This is read once, when the class is first loaded, so every path built from it is fixed from
     * then on.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String COMPANY_DIR = ROOT + "/AcmeVendor";
    public static final String APP_DIR = COMPANY_DIR + "/SamrtBLELock";

    public static final String LOG_DIR = APP_DIR + "/Logcat";
    public static final String RESOURCE_DIR = APP_DIR + "/Resource";

    public static final String CACHE_DIR = APP_DIR + "/Cache";
    public static final String LOCAL_DIR = APP_DIR + "/Local";

    public static final String TEMP_DIR = APP_DIR + "/Temp";

    public static final String THUMB_DIR = RESOURCE_DIR + "/Thumb";

    public static final String CONFIG_PATH = LOCAL_DIR + "/config";

}
