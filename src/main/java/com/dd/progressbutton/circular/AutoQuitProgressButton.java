/*
 * Adds the same completion countdown to the circular progress button. On reaching
 * SUCCESS_STATE_PROGRESS, the completion text gets a "(seconds+hint)" suffix. After 400 ms, a
 * CountDownTimer rewrites the button text each second and then calls the OnCountDownListener.
 * setCompleteText and setCountDown store values without decorating the parent's text, so the
 * suffix appears only when success is reached. mSuperCompleteText holds the plain text that every
 * suffix is built on.
 */
package com.dd.progressbutton.circular;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;

import com.dd.CircularProgressButton;

/**
 * 类描述：支持自动退出的按钮，完成后会自动退出，而且可以设置退出时间
 */

public class AutoQuitProgressButton extends CircularProgressButton {

    private OnCountDownListener mCountDownListener;

    /**
     * Seconds counted down; read again when the delayed start runs.
     */
    private int totalSecond = 3;
    private String mSuperCompleteText;
    private String hintText="";

    private CountDownTimer timer;

    public AutoQuitProgressButton(Context context) {
        super(context);
        init();
    }

    public AutoQuitProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoQuitProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Saves the completion text from the parent constructor as the base for suffixes.
        mSuperCompleteText = getCompleteText();
    }

    private String createText(int second) {
        String hint = "(" + second + hintText + ")";
        return mSuperCompleteText + hint;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (progress == SUCCESS_STATE_PROGRESS) {
            //修改完成的文字

            super.setCompleteText(createText(totalSecond));

            //开启计时
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The extra 50 ms keeps the first tick's remaining time just above the whole
                    // second count.
                    startCountDown((totalSecond * 1000) + 50, 1000);
                    Log.d("hmk", "-----onTick-----startCountDown--");
                }
            }, 400);
        }
    }

    @Override
    public void setCompleteText(String text) {
        mSuperCompleteText = text;
        super.setCompleteText(text);
    }

    private void startCountDown(long millisInFuture, long countDownInterval) {
        // Only one timer runs per button, so a repeated success restarts the countdown from the
        // full total.
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("hmk", "-----onTick-----millisUntilFinished=" + millisUntilFinished);
                double second = millisUntilFinished / 1000.0;
                Log.d("hmk", "-----onTick-----second=" + second + "---(int)=" + (int) (second) + "---Math.rint=" + (int) Math.rint(second));
                // Rounds to the nearest second, so a tick at 1980 ms gives 1.98 and shows 2.
                String text = createText((int) Math.rint(second));
                Log.d("hmk", "-----onTick-----text=" + text);
                setText(text);
            }

            @Override
            public void onFinish() {
                Log.d("hmk", "-----onTick-----onFinish--");
                // Skips the listener when the view has left the window on API 19 and newer, where
                // isAttachedToWindow is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow()) {
                    Log.d("hmk", "-----onTick-----onFinish----button is destroy---");
                } else {
                    if (mCountDownListener != null) mCountDownListener.onFinish();
                }

            }
        };
        timer.start();
    }

    public void setCountDown(int totalSecond, String hintText, OnCountDownListener listener) {
        this.totalSecond = totalSecond;
        this.mCountDownListener = listener;
        this.hintText = hintText;
    }

    public interface OnCountDownListener {
        void onFinish();
    }

}
