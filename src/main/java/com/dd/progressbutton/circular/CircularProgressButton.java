package com.dd.progressbutton.circular;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served com.dd.CircularProgressButton under this package's name; all behaviour is inherited.
 */
public class CircularProgressButton extends com.dd.CircularProgressButton {

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
