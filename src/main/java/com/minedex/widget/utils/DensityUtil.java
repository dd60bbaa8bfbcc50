package com.minedex.widget.utils;

import android.content.Context;

/**
 * dp and sp to px conversions.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dip converted to px for the context's display, rounded.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds positive values half up: 11 dp at 2.5 gives 28.
        // Negative values truncate toward zero instead.
        return (int) (dip * density + 0.5f);
    }

    /**
     * sp converted to px for the context's display and font scale, rounded.
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp sizes follow that setting.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
