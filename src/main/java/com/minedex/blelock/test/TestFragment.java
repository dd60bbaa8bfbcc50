/*
 * Demo screen that drives three progress buttons and two progress dialogs through their states.
 * Each button handler reads the current progress: -1 and 100 go back to 0, and otherwise it sets
 * 50 and hands runOnUiThread, with 3000, a task that sets the end value. The views are bound in
 * onCreateView and released in onDestroyView, and the handlers and queued tasks use those bound
 * fields.
 */
package com.minedex.blelock.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.widget.PublicTitleLayout;
import com.dd.CircularProgressButton;
import com.dd.processbutton.iml.ActionProcessButton;

public class TestFragment extends PageFragment {
    @BindView(R.id.title_bar)
    PublicTitleLayout titleBar;
    @BindView(R.id.modify_submit_btn)
    CircularProgressButton modifySubmitBtn;
    @BindView(R.id.progress_error_btn)
    CircularProgressButton progressErrorBtn;
    @BindView(R.id.action_process_btn)
    ActionProcessButton actionProcessBtn;

    /**
     * Set in onCreateView and used in onDestroyView to release the bound views.
     */
    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_test, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Clicks on the title bar run the PageFragment back listener.
        titleBar.setOnClickListener(getBackListener());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind throws IllegalStateException, so each onCreateView must be matched by
        // exactly one onDestroyView.
        unbinder.unbind();
    }


    @OnClick(R.id.modify_submit_btn)
    public void onAutoClick() {
        if (modifySubmitBtn.getProgress() == -1) {
            modifySubmitBtn.setProgress(0);
        } else if (modifySubmitBtn.getProgress() == 100) {
            modifySubmitBtn.setProgress(0);
        } else {
            // A click while the button is at 50 also lands here, setting 50 again and queuing
            // another task.
            modifySubmitBtn.setIndeterminateProgressMode(true);
            modifySubmitBtn.setProgress(50);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 100 is this button's end value; the next click resets it to 0.
                    modifySubmitBtn.setProgress(100);
                }
            }, 3000);
        }
    }

    @OnClick(R.id.progress_error_btn)
    public void onErrorClick() {
        if (progressErrorBtn.getProgress() == -1) {
            progressErrorBtn.setProgress(0);
        } else if (progressErrorBtn.getProgress() == 100) {
            progressErrorBtn.setProgress(0);
        } else {
            progressErrorBtn.setIndeterminateProgressMode(true);
            progressErrorBtn.setProgress(50);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Always ends at -1, so this button shows the error state; the next click
                    // resets it to 0.
                    progressErrorBtn.setProgress(-1);
                }
            }, 3000);
        }
    }

    @OnClick(R.id.action_process_btn)
    public void onActionClick() {
        Log.d("cwf", "--onActionClick--");
        if (actionProcessBtn.getProgress() == -1) {
            actionProcessBtn.setProgress(0);
        } else if (actionProcessBtn.getProgress() == 100) {
            actionProcessBtn.setProgress(0);
        } else if (actionProcessBtn.getProgress() <= 0) {
            actionProcessBtn.setMode(ActionProcessButton.Mode.ENDLESS);
            actionProcessBtn.setProgress(50);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionProcessBtn.setProgress(-1);
                }
            }, 3000);
        }
    }

    @OnClick(R.id.button_1)
    public void onButton_1() {
        // Each click opens a new dialog, and the queued task captures it and finishes it with a
        // success message.
        final SweetAlertDialog dialog = showDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.progressSuccess("成功了");
            }
        }, 3000);
    }

    @OnClick(R.id.button_2)
    public void onButton_2() {
        final SweetAlertDialog dialog = showDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.progressError("抱歉失败了");
            }
        }, 3000);
    }

    /**
     * Not cancelable, so the user can't dismiss it before the queued task finishes it.
     */
    private SweetAlertDialog showDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();

        return pDialog;
    }
}
