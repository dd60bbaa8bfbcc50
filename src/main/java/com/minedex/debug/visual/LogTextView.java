package com.minedex.debug.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the lines of the debug overlay (layouts debug_view and item_log).
 */
public class LogTextView extends TextView {

    public LogTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor. Without it, inflating the overlay
     * layouts fails.
     */
    public LogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
