/*
 * Base fragment with shared UI helpers: hiding the soft keyboard, running work on the main thread
 * only while the fragment is still added, short Toasty messages, and one progress dialog that is
 * reused. The progress helpers expect showProgress first, then progressSuccess, progressError or
 * hideProgress.
 */
package com.minedex.blelock.base;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.OptAnimationLoader;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.minedex.blelock.R;
import com.minedex.blelock.core.MessageService;

import es.dmoral.toasty.Toasty;

public abstract class BaseFragment extends Fragment {

    /**
     * showProgress creates this only when null; progressSuccess and progressError clear it so the
     * next showProgress builds a new one, while hideProgress dismisses it but keeps it.
     */
    SweetAlertDialog mProgressDialog;

    public void hideKeyBoard()
    {
        InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive())
        {
            View currentFocus= getActivity().getCurrentFocus();
            if(currentFocus != null)
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0); //隐藏键盘
        }
    }

    public final void runOnUiThread(Runnable action) {
        this.runOnUiThread(action, 0L);
    }

    public final void runOnUiThread(final Runnable action, long delayMillis) {
        // Runs inline only on the main thread with zero delay; anything else is posted through
        // MessageService. For example, a 500 ms delay from the main thread is still posted. In
        // both cases the action is skipped if the fragment is no longer added when it would run.
        if (delayMillis == 0L && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if(this.isAdded()) {
                action.run();
            }
        } else {
            Runnable runnable = new Runnable() {
                public void run() {
                    if(BaseFragment.this.isAdded()) {
                        action.run();
                    }
                }
            };
            MessageService.self().postRunnable(runnable, delayMillis);
        }
    }


    public void showError(String hint)
    {
        Toasty.error(getActivity(), hint, Toast.LENGTH_SHORT, false).show();
    }

    public void showWarning(String hint)
    {
        Toasty.warning(getActivity(), hint, Toast.LENGTH_SHORT, false).show();
    }

    public void showSuccess(String hint)
    {
        Toasty.success(getActivity(), hint, Toast.LENGTH_SHORT, false).show();
    }

    public void showInfo(String hint)
    {
        Toasty.normal(getActivity(), hint, Toast.LENGTH_SHORT).show();
    }

    public SweetAlertDialog showProgress(String titleText)
    {
        if(mProgressDialog == null) {
            mProgressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE, R.style.progress_dialog);
        }
        // Styling is applied again on every call, so a reused dialog also gets the new title.
        AnimationSet modalInAnim= (AnimationSet)OptAnimationLoader.loadAnimation(getActivity(), R.anim.modal_in_quick);
        mProgressDialog.setModalInAnim(modalInAnim);
        mProgressDialog.setDialogBackground(R.drawable.progress_background);
        mProgressDialog.setTitleTextColor(Color.WHITE);
        mProgressDialog.setSuccessMaskColor(getResources().getColor(R.color.sweet_progress_bg_color));
        mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mProgressDialog.setTitleText(titleText);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        return mProgressDialog;
    }

    public void progressSuccess(String titleText)
    {
        if(mProgressDialog != null) {
            mProgressDialog.progressSuccess(titleText);
        }
        // The reference is cleared even when no dialog existed; the finished dialog is left to its
        // own success or error display.
        mProgressDialog= null;
    }

    public void progressError(String titleText)
    {
        if(mProgressDialog != null) {
            mProgressDialog.progressError(titleText);
        }
        mProgressDialog= null;
    }

    public void hideProgress()
    {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
