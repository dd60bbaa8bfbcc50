/*
 * A variant of IconEditTextLayout that inflates its own layout and draws the XML icon inside the
 * edit field as a left compound drawable, instead of in a separate icon view.
 */
package com.minedex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class IconEditTextInner extends IconEditTextLayout{

    public IconEditTextInner(Context context) {
        super(context);
    }

    public IconEditTextInner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.icon_edittext_inner;
    }

    @Override
    protected void setIcon(@Nullable Drawable drawable) {
        // setCompoundDrawables needs bounds set beforehand, so the drawable's minimum width and
        // height are used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getInputEt().setCompoundDrawables(drawable, null, null, null);
    }

}
