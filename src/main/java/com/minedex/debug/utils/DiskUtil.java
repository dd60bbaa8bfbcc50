package com.minedex.debug.utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Space on the external storage.
 */
public final class DiskUtil {

    private DiskUtil() {
    }

    /**
     * Total size of the external storage, e.g. "29.12GB".
     */
    public static String getTotalDiskSpace() {
        return formatSize(getTotalBytes());
    }

    /**
     * Space still available on the external storage, e.g. "12.40GB".
     */
    public static String getFreeDiskSpace() {
        return formatSize(getFreeBytes());
    }

    /**
     * Used share of the external storage in percent (0-100); 0 when the size is unknown.
     */
    public static int getUsageSpacePercentage() {
        long total = getTotalBytes();
        if (total <= 0) {
            return 0;
        }
        long used = total - getFreeBytes();
        // The multiplication is done in long and truncated. For example, 32 GB total with 12 GB
        // free gives 20 * 100 / 32 = 62.
        return (int) (used * 100 / total);
    }

    private static long getTotalBytes() {
        StatFs statFs = getStatFs();
        return statFs == null ? 0 : statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    private static long getFreeBytes() {
        StatFs statFs = getStatFs();
        return statFs == null ? 0 : statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    private static StatFs getStatFs() {
        try {
            // StatFs throws IllegalArgumentException for an unusable path. The sizes then become
            // 0, shown as "0.00KB".
            return new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String formatSize(long bytes) {
        // 1024L makes the threshold a long. For example, 1536 MB shows as "1.50GB" and 512 bytes
        // as "0.50KB".
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
        } else if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024));
        } else {
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        }
    }
}
