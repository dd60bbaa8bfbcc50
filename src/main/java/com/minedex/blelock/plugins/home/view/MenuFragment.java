/*
 * Backs the drawer menu: the user's avatar and name, the shake-unlock switch and threshold dialog,
 * the about page, and confirmations for resetting the app or signing out, which MenuPresenter
 * carries out. Tapping the avatar starts PhotoCapture with a 180 by 180 crop; the result is copied
 * to the Store's avatar path and shown. Settings persist through ConfigManager, and changes are
 * announced through MessageService or ShakeService so that other components can react.
 */
package com.minedex.blelock.plugins.home.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.BaseFragment;
import com.minedex.blelock.base.PageActivity;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.plugins.home.presenter.MenuContract;
import com.minedex.blelock.plugins.home.presenter.MenuPresenter;
import com.minedex.blelock.plugins.home.shakeopen.ShakeService;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.BitmapFilter;
import com.minedex.blelock.utils.BitmapUtil;
import com.minedex.blelock.utils.FileUtil;
import com.minedex.widget.DialogHelper;
import com.minedex.widget.PhotoCapture;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Menu Fragment
 */

public class MenuFragment extends BaseFragment implements MenuContract.View {

    /**
     * The crop size for captured photos; updateAvatar also uses CROP_HEIGHT as the decode size.
     */
    private static final int CROP_WIDTH = 180;
    private static final int CROP_HEIGHT = 180;

    @BindView(R.id.avatar_layout) LinearLayout avatarLayout;
    @BindView(R.id.avatar_iv) CircleImageView avatarIv;
    @BindView(R.id.user_name_tv) TextView userNameTv;
    @BindView(R.id.shake_unlock_switch) SwitchButton shakeUnlockSwitch;
    Unbinder unbinder;

    private PhotoCapture mPhotoCapture;
    private MenuPresenter mPresenter;
    /**
     * Gates the blurred avatar background in updateAvatar; while it is true, only the circular
     * image is set.
     */
    private boolean ignoreCode = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_home_menu, container, false);
        // Binding comes before init, because init reads the switch, the avatar view and the name
        // view.
        unbinder = ButterKnife.bind(this, rootView);

        mPresenter = new MenuPresenter(this);
        init();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void init() {
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not save again or broadcast.
        shakeUnlockSwitch.setChecked(ConfigManager.self().isShakeUnlock());
        shakeUnlockSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The setting is saved before the event is sent, so receivers that read
                // ConfigManager see the new value.
                ConfigManager.self().setShakeUnlock(isChecked);
                // Broadcast that the shake unlock setting changed
                MessageService.self().sendMessage(CoreConstants.EVENT_SHAKE_UNLOCK, null);
            }
        });

        // If the stored path does not decode, updateAvatar leaves the image from the layout in
        // place.
        updateAvatar(Store.self().getAvatarPath());

        userNameTv.setText(Store.self().getUser().getUserName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhotoCapture != null) {
            // PhotoCapture was given this fragment, so capture and crop results come back here and
            // must be forwarded. Before the first avatar tap there is nothing to forward to.
            mPhotoCapture.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateAvatar(String path) {
        // Decoding at CROP_HEIGHT keeps the bitmap near the displayed crop size; a null result
        // leaves the view unchanged.
        Bitmap bitmap = BitmapUtil.decodeImage(path, CROP_HEIGHT);
        if (bitmap != null) {

            avatarIv.setImageBitmap(bitmap);

            if (!ignoreCode) {
                Bitmap newBitmap = BitmapFilter.fastblur(bitmap, 0.1f, 15);
                BitmapDrawable drawableBg = new BitmapDrawable(getResources(), newBitmap);
                avatarLayout.setBackground(drawableBg);
            }
        }
    }

    @OnClick(R.id.avatar_iv)
    public void onMadeAvatar() {
        // The capture helper is created on the first tap and reused for later captures and for
        // onActivityResult.
        if (mPhotoCapture == null) {
            mPhotoCapture = new PhotoCapture(getActivity(), this, AppConstants.TEMP_DIR);
        }

        mPhotoCapture.startCapture(CROP_WIDTH, CROP_HEIGHT, new PhotoCapture.OnCaptureListener() {
            @Override
            public void onSuccess(String photoPath) {
                // The copy at the Store's avatar path is what init loads on later views; the
                // current view is updated straight from the captured file.
                FileUtil.copyFile(photoPath, Store.self().getAvatarPath());
                updateAvatar(photoPath);
            }
        });
    }

    @OnClick(R.id.shake_settings)
    public void onEntranceShakeSet() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewShake = inflater.inflate(R.layout.dialog_shake_threshold, null);
        final RadioButton lowRadio = (RadioButton) ButterKnife.findById(viewShake, R.id.shake_low);
        final RadioButton middleRadio = (RadioButton) ButterKnife.findById(viewShake, R.id.shake_middle);
        final RadioButton highRadio = (RadioButton) ButterKnife.findById(viewShake, R.id.shake_high);
        // The current threshold preselects a radio button; any value that is neither MIDDLE nor
        // HIGH shows as low.
        final ConfigManager cm = ConfigManager.self();
        // Thresholds: 15 low, 11 middle, 6 high sensitivity
        if (cm.getShakeThreshold() == AppConstants.SHAKE_THRESHOLD_MIDDLE) {
            middleRadio.setChecked(true);
        } else if (cm.getShakeThreshold() == AppConstants.SHAKE_THRESHOLD_HIGH) {
            highRadio.setChecked(true);
        } else {
            lowRadio.setChecked(true);
        }

        DialogInterface.OnClickListener thresholdListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button saves. One button is always preselected, so the final
                // else means high was left checked.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (lowRadio.isChecked()) {
                        cm.setShakeThreshold(AppConstants.SHAKE_THRESHOLD_LOW);
                    } else if (middleRadio.isChecked()) {
                        cm.setShakeThreshold(AppConstants.SHAKE_THRESHOLD_MIDDLE);
                    } else {
                        cm.setShakeThreshold(AppConstants.SHAKE_THRESHOLD_HIGH);
                    }

                    // ShakeService receives the value just stored, read back from ConfigManager.
                    ShakeService.notifyThresholdChanged(getActivity(), cm.getShakeThreshold());
                }
            }
        };
        String title = getString(R.string.shake_threshold_setting);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.que_ding);
        DialogHelper.showDialog(getActivity(), viewShake, title, negative, positive, thresholdListener);
    }

    @OnClick(R.id.about)
    public void onEntranceAbout() {
        PageActivity.startWithFragment(getActivity(), AboutFragment.class, null);
    }

    @OnClick(R.id.app_reset)
    public void onEntranceAppReset() {
        DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The app is reset only on the positive button; the negative button just
                    // dismisses.
                    mPresenter.resetApp();
                }
            }
        };
        String message = getString(R.string.reset_app_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.chong_zhi);

        // showQueryDialog returns the dialog, which still has to be shown here.
        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, resetListener)
                .show();
    }

    @OnClick(R.id.account_quit)
    public void onEntranceAccountQuit() {
        DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Sign-out runs only on the positive button.
                    mPresenter.quitAccount();
                }
            }
        };
        String message = getString(R.string.account_quit_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.tui_chu);

        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, quitListener)
                .show();
    }

}
