/*
 * Extends an action progress button so that reaching 100% progress starts a visible countdown and
 * then notifies a listener. mSuperCompleteText keeps the undecorated completion text, and
 * createText appends a "(seconds+hint)" suffix to it. Every call this class makes to the parent's
 * setCompleteText passes the decorated version. setProgress(100) writes the full count, waits 400
 * ms, then startCountDown runs a CountDownTimer whose ticks rewrite the button text until onFinish
 * calls the OnCountDownListener.
 */
package com.dd.progressbutton.android.iml;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;

import com.dd.processbutton.iml.ActionProcessButton;

/**
 * 类描述：支持自动退出的按钮，完成后会自动退出，而且可以设置退出时间
 */

public class AutoQuitProcessButton extends ActionProcessButton {

    private OnCountDownListener mCountDownListener;

    /**
     * Countdown length in seconds: multiplied by 1000 for the timer and shown as the first number
     * in the suffix.
     */
    private int totalSecond = 3;
    private CharSequence mSuperCompleteText;
    /**
     * Label placed after the number inside the parentheses, e.g. base "Done", second 2 and hint
     * "s" give "Done(2s)".
     */
    private String hintText="";

    private CountDownTimer timer;

    public AutoQuitProcessButton(Context context) {
        super(context);
        init();
    }

    public AutoQuitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoQuitProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Captures the completion text set during the parent constructor so suffixes are appended
        // to the undecorated text.
        mSuperCompleteText = getCompleteText();
    }

    private String createText(int second){
        String hint = "("+second+hintText+")";
        return mSuperCompleteText+hint;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if(progress == 100){
            //修改完成的文字

            super.setCompleteText(createText(totalSecond));

            //开启计时
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The extra 50 ms makes the first tick report just over the whole count, e.g.
                    // 3050 ms for 3 seconds, which is 3.05 and rounds to 3.
                    startCountDown((totalSecond*1000)+50,1000);
                    Log.d("hmk","-----onTick-----startCountDown--");
                }
            },400);
        }
    }

    @Override
    public void setCompleteText(CharSequence text) {
        // Keeps the raw text for later suffixes while handing the parent the text with the current
        // total appended.
        mSuperCompleteText = text;
        super.setCompleteText(createText(totalSecond));
    }

    private void startCountDown(long millisInFuture, long countDownInterval){
        // Cancelling the previous timer stops two countdowns from writing the text when completion
        // is reached again.
        if(timer!=null)timer.cancel();
        timer = new CountDownTimer(millisInFuture,countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("hmk","-----onTick-----millisUntilFinished="+millisUntilFinished);
                // Tick timing drifts by a few milliseconds; rounding with rint rather than
                // truncating keeps 2990 ms showing 3, not 2.
                double second = millisUntilFinished/1000.0;
                Log.d("hmk","-----onTick-----second="+second+"---(int)="+(int)(second)+"---Math.rint="+(int)Math.rint(second));
                String text = createText((int)Math.rint(second));
                Log.d("hmk","-----onTick-----text="+text);
                setText(text);
            }

            @Override
            public void onFinish() {
                Log.d("hmk","-----onTick-----onFinish--");
                // On API 19 and newer a detached button skips the listener; older versions have no
                // attachment check here and notify whenever a listener is set.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow()){
                    Log.d("hmk","-----onTick-----onFinish----button is destroy---");
                }else {
                    if(mCountDownListener!=null)mCountDownListener.onFinish();
                }

            }
        };
        timer.start();

    }

    public void setCountDown(int totalSecond,String hintText,OnCountDownListener listener){
        this.totalSecond = totalSecond;
        this.mCountDownListener = listener;
        this.hintText = hintText;
        // Refreshes the completion text so the new total and hint show at once.
        super.setCompleteText(createText(totalSecond));
    }

    public interface OnCountDownListener{
        void onFinish();
    }

}
