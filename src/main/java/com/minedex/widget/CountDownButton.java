/*
 * A button that disables itself and shows a countdown in whole seconds on each tick. When the
 * timer ends it re-enables with its resend-code label, and the timer is cancelled when the view
 * leaves the window.
 */
package com.minedex.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownButton extends Button {

    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown(final long millisInFuture, long countDownInterval) {
        setEnabled(false);
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59800 ms left shows 59.
                setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText("获取验证码");
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating a view that is no longer attached.
        if(timer != null) {
            timer.cancel();
        }
    }
}
