/*
 * Static helpers that build, show and return dialogs and popups: hint and yes/no prompts, a text
 * editor, a number picker, progress dialogs and a dimmed, centred popup. Most AlertDialog variants
 * end in showCustomDialog, which adds a button for each non-null label, shows the dialog and then
 * sets its width. Callers get the shown dialog back and dismiss it themselves. The edit and picker
 * variants report through OnModifyCallback only when the positive button is pressed.
 */
package com.minedex.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.minedex.widget.utils.DensityUtil;
import com.minedex.widget.utils.ViewUtil;

public class DialogHelper {
    /**
     * Passing null as the cancel text leaves a single confirm button, whose click reaches
     * onClickListener with which set to BUTTON_POSITIVE.
     */
    public static Dialog showHintDialog(Context context, String hint,
                                        DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(hint)
                .setTitle(R.string.dialog_hint_title);

        return showCustomDialog(builder, null, context.getString(R.string.que_ding), onClickListener);
    }

    public static Dialog showQueryDialog(Context context, String hint,
                                         String cancelText, String submitText,
                                         DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(hint)
                .setTitle(R.string.dialog_hint_title);

        return showCustomDialog(builder, cancelText, submitText, onClickListener);
    }

    /**
     * Receives the input view plus the result: the edited String from showModifyDialog or the
     * picker's int value from showNumberPicker.
     */
    public interface OnModifyCallback {
        void onResult(View view, Object... obj);
    }

    /**
     * The callback fires only for the positive button, so cancelling or pressing the negative
     * button delivers nothing; callback must be non-null.
     */
    public static Dialog showModifyDialog(Context context, String dialogTitle, String oldContent, String cancelText,
                                          String submitText, final OnModifyCallback callback) {
        final View modifyView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        final EditText et = (EditText) modifyView.findViewById(R.id.dialog_modify_et);
        et.setText(oldContent);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.onResult(et, et.getText().toString());
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(modifyView);
        builder.setTitle(dialogTitle);

        AlertDialog dialog = showCustomDialog(builder, cancelText, submitText, onClickListener);
        // Touching outside cannot dismiss this dialog, so an edit ends only through a button or
        // back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Builds one label per value from min to max inclusive, e.g. min 1 and max 3 give
     * {"1","2","3"}. A max below min - 1 gives a negative length, and creating the array throws.
     */
    public static Dialog showNumberPicker(Context context, String dialogTitle, final int min
            , final int max, final int oldVal, final OnModifyCallback callback) {
        String[] displays = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            displays[i - min] = String.valueOf(i);
        }

        return showNumberPicker(context, dialogTitle, displays, min, max
                , oldVal, callback);
    }

    /**
     * Only a confirm button is added. Its click passes picker.getValue() to the callback, and
     * oldVal is the value selected when the dialog opens.
     */
    public static Dialog showNumberPicker(Context context, String dialogTitle, final String[] displayedValues
            , final int min, final int max, final int oldVal, final OnModifyCallback callback) {
        final View modifyView = LayoutInflater.from(context).inflate(R.layout.dialog_picker, null);
        final NumberPickerView picker = (NumberPickerView) modifyView.findViewById(R.id.picker);
        picker.setDisplayedValues(displayedValues);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(oldVal);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.onResult(picker, picker.getValue());
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(modifyView);
        builder.setTitle(dialogTitle);

        return showCustomDialog(builder, null, context.getString(R.string.que_ding), onClickListener);
    }

    /**
     * cancelable decides whether back or an outside tap can dismiss the dialog.
     */
    public static ProgressDialog showProgressDialog(Context context, String hint, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(hint);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Cancelling the dialog, e.g. with back, calls task.cancel(true), which may interrupt the
     * thread running the task.
     */
    public static ProgressDialog showProgressDialog(Context context, final AsyncTask task, String hint) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(hint);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Plain dialog with no buttons and the default width, since it does not go through
     * showCustomDialog.
     */
    public static Dialog showDialog(Context context, View contentView, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(Context context, View contentView, String title, String cancelText, String submitText,
                                    DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.setTitle(title);

        return showCustomDialog(builder, cancelText, submitText, listener);
    }

    /**
     * The popup is the screen width minus 40 dp, which leaves 20 dp on each side once it is
     * centred; its height follows the content.
     */
    public static PopupWindow showPopupWindow(final Activity activity, final View contentView, boolean dismissOutSide) {
        Point point = ViewUtil.getDisplaySize(activity);
        int width = point.x - DensityUtil.dip2px(activity, 40);
        final PopupWindow window = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.popup_window_anim);
        // A background drawable is set so that PopupWindow's outside-touch and back handling take
        // effect.
        window.setBackgroundDrawable(new PaintDrawable());
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Dims the whole activity window to 70% opacity while the popup is showing. The dismiss
        // listener restores full opacity however the popup closes.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // When outside taps must not dismiss, the interceptor consumes any touch outside the
        // content's on-screen bounds, so PopupWindow never treats it as an outside touch. Touches
        // inside return false and reach the content. E.g. content at x 20 with width 300 consumes
        // a tap at raw x 400.
        if (!dismissOutSide) {
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);

                    int x = location[0];
                    int y = location[1];
                    int w = contentView.getWidth();
                    int h = contentView.getHeight();

                    int cx = (int) event.getRawX();
                    int cy = (int) event.getRawY();

                    // Swallow touches that fall outside the content view
                    return !(cx >= x && cx <= (x + w) && cy >= y && cy <= (y + h));
                }
            });
        }
        return window;
    }

    /**
     * Adds a button only for each non-null label. Both buttons share listener, which tells them
     * apart by which (BUTTON_NEGATIVE or BUTTON_POSITIVE).
     */
    private static AlertDialog showCustomDialog(AlertDialog.Builder builder, String cancelText, String submitText,
                                                DialogInterface.OnClickListener listener) {
        boolean originStyle = true;
        AlertDialog dialog;
        if (originStyle) {
            if (cancelText != null) {
                builder.setNegativeButton(cancelText, listener);
            }
            if (submitText != null) {
                builder.setPositiveButton(submitText, listener);
            }
            dialog = builder.create();
            dialog.show();
            // The width is set after show(), once the dialog's window exists. The integer division
            // runs first, e.g. a 1080 px wide display gives 1080 / 5 * 4 = 864 px.
            Point displaySize = ViewUtil.getDisplaySize(dialog.getContext());
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = displaySize.x / 5 * 4;
            dialog.getWindow().setAttributes(params);
        } else {
            if (cancelText != null) {
                builder.setNegativeButton(cancelText, listener);
            }
            if (submitText != null) {
                builder.setPositiveButton(submitText, listener);
            }
            dialog = builder.create();
            dialog.show();

            Resources res = dialog.getContext().getResources();

            int parentPanelId = res.getIdentifier("parentPanel", "id", "android");
            LinearLayout parentPanel = (LinearLayout) dialog.findViewById(parentPanelId);
            parentPanel.setBackgroundColor(Color.WHITE);

            int titleId = res.getIdentifier("alertTitle", "id", "android");
            TextView title = (TextView) dialog.findViewById(titleId);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            int dividerId = res.getIdentifier("titleDivider", "id", "android");
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }

            int messageId = res.getIdentifier("message", "id", "android");
            View msgView = dialog.findViewById(messageId);
            if (msgView != null) {
                TextView message = (TextView) msgView;
                message.setTextColor(Color.BLACK);
            }

            int buttonPanelId = res.getIdentifier("buttonPanel", "id", "android");
            int button1Id = res.getIdentifier("button1", "id", "android");
            int button2Id = res.getIdentifier("button2", "id", "android");
            LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(buttonPanelId);
            buttonPanel.setGravity(Gravity.CENTER);
            int size = buttonPanel.getChildCount();
            for (int i = 0; i < size; i++) {
                Log.d("cwf", "----dialog---child[" + i + "]=" + buttonPanel.getChildAt(i) + "--id=" + buttonPanel.getChildAt(i).getId());
                int checkId = buttonPanel.getChildAt(i).getId();
                if (checkId != button1Id && checkId != button2Id) {
                    buttonPanel.getChildAt(i).setVisibility(View.GONE);
                }
            }

            View b1View = dialog.findViewById(button1Id);
            if (b1View != null) {
                Button button1 = (Button) b1View;
                button1.setTextColor(Color.parseColor("#47ADE8"));
                button1.setMinWidth(DensityUtil.dip2px(dialog.getContext(), 100));
            }
            View b2View = dialog.findViewById(button2Id);
            if (b2View != null) {
                Button button2 = (Button) b2View;
                button2.setTextColor(Color.parseColor("#47ADE8"));
                button2.setMinWidth(DensityUtil.dip2px(dialog.getContext(), 100));
            }
        }
        return dialog;
    }

}
