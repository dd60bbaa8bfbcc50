// Stand-in for cn.pedant.SweetAlert.SweetAlertDialog of the sweet-alert-dialog library (the
// served 1.3 lacks the members this app calls). It is a small replacement, not the library:
// plain views built in code, no tick/cross animations.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small dialog with a spinner (PROGRESS_TYPE) or a success/error mark, and a title under it.
 * progressSuccess and progressError turn the dialog into a result and dismiss it by themselves
 * shortly after, since the callers drop their reference at once.
 */
public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    /**
     * How long a result stays on screen before the dialog closes itself.
     */
    private static final long RESULT_SHOW_TIME = 1000;

    private static final int DEFAULT_BAR_COLOR = Color.parseColor("#A5DC86");
    private static final int SUCCESS_MARK_COLOR = Color.parseColor("#A5DC86");
    private static final int ERROR_MARK_COLOR = Color.parseColor("#F27474");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout mDialogView;
    private final ProgressBar mProgressBar;
    private final TextView mMarkView;
    private final TextView mTitleView;
    private final ProgressHelper mProgressHelper;

    private Animation mModalInAnim;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                try {
                    dismiss();
                } catch (IllegalArgumentException e) {
                    // The activity's window is already gone; nothing is left to close.
                    e.printStackTrace();
                }
            }
        }
    };

    public SweetAlertDialog(Context context, int alertType) {
        this(context, alertType, 0);
    }

    public SweetAlertDialog(Context context, int alertType, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dip2px(context, 20);
        mDialogView = new LinearLayout(context);
        mDialogView.setOrientation(LinearLayout.VERTICAL);
        mDialogView.setGravity(Gravity.CENTER);
        mDialogView.setMinimumWidth(dip2px(context, 160));
        mDialogView.setPadding(padding, padding, padding, padding);

        int markSize = dip2px(context, 56);
        // A framework ProgressBar takes the place of the library's ProgressWheel.
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mDialogView.addView(mProgressBar, new LinearLayout.LayoutParams(markSize, markSize));

        mMarkView = new TextView(context);
        mMarkView.setGravity(Gravity.CENTER);
        mMarkView.setTypeface(Typeface.DEFAULT_BOLD);
        mMarkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        mDialogView.addView(mMarkView, new LinearLayout.LayoutParams(markSize, markSize));

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dip2px(context, 10);
        mDialogView.addView(mTitleView, titleParams);
        mTitleView.setVisibility(View.GONE);

        setContentView(mDialogView);
        mProgressHelper = new ProgressHelper(mProgressBar, DEFAULT_BAR_COLOR);
        changeAlertType(alertType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mModalInAnim != null) {
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleView.setText(text);
        mTitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
        return this;
    }

    public SweetAlertDialog setModalInAnim(Animation modalInAnim) {
        mModalInAnim = modalInAnim;
        return this;
    }

    /**
     * The drawable replaces the window's own background, so its shape is what the user sees.
     */
    public SweetAlertDialog setDialogBackground(int resId) {
        mDialogView.setBackgroundResource(resId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /**
     * The area behind the mark gets this color, which should match the dialog background.
     */
    public SweetAlertDialog setSuccessMaskColor(int color) {
        mMarkView.setBackgroundColor(color);
        return this;
    }

    public void progressSuccess(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                setTitleText(text);
                changeAlertType(SUCCESS_TYPE);
                dismissLater();
            }
        });
    }

    public void progressError(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                setTitleText(text);
                changeAlertType(ERROR_TYPE);
                dismissLater();
            }
        });
    }

    private void changeAlertType(int alertType) {
        mProgressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        if (alertType == SUCCESS_TYPE) {
            mMarkView.setText("\u2713");
            mMarkView.setTextColor(SUCCESS_MARK_COLOR);
            mMarkView.setVisibility(View.VISIBLE);
        } else if (alertType == ERROR_TYPE) {
            mMarkView.setText("\u2717");
            mMarkView.setTextColor(ERROR_MARK_COLOR);
            mMarkView.setVisibility(View.VISIBLE);
        } else {
            // Types 0, 3 and 4 show no mark here; the library shows a warning sign for 3 and a
            // custom image for 4.
            mMarkView.setVisibility(View.GONE);
        }
    }

    private void dismissLater() {
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, RESULT_SHOW_TIME);
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    private static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
