package com.minedex.debug.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for log lines and log file names.
 */
public final class DebugUtil {

    private DebugUtil() {
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String getCurrentTime() {
        // A new formatter is made per call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
