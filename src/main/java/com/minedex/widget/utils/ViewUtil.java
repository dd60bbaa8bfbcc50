package com.minedex.widget.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * View and display helpers.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Width (x) and height (y) of the display in px.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * view.findViewById(id) cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        // The cast is unchecked. A wrong T throws ClassCastException at the caller's assignment,
        // not here. A missing id gives null.
        return (T) view.findViewById(id);
    }
}
