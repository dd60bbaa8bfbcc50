package com.dd.progressbutton.android.iml;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served com.dd.processbutton.iml.ActionProcessButton under this package's name; all
 * behaviour, including ActionProcessButton.Mode, is inherited.
 */
public class ActionProcessButton extends com.dd.processbutton.iml.ActionProcessButton {

    public ActionProcessButton(Context context) {
        super(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
