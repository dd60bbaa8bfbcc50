/*
 * Shows and changes the settings of one stored device, which is read from the fragment arguments
 * through Store and shared by every handler as mDevice. updateDevice hides entries by user role
 * and fills the labels from mDevice; it runs again after any change. Unlock time, reboot, reset
 * and unbind are each confirmed in a dialog, then sent through the presenter while a progress
 * message shows. When reset or unbind does not succeed, the user is offered a force unbind that
 * calls removeDevice. Renaming is saved only to the local database, and three entries open the
 * record, password or QR code page with the same device arguments.
 */
package com.minedex.blelock.plugins.device.view;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.presenter.DevSettingContract;
import com.minedex.blelock.plugins.device.presenter.DevSettingPresenter;
import com.minedex.blelock.store.Store;
import com.minedex.debug.LogUtil;
import com.minedex.widget.DialogHelper;
import com.minedex.widget.EntranceLayout;
import com.minedex.widget.PublicTitleLayout;

import org.xutils.ex.DbException;

/**
 * Implements the contract's view so the presenter created in onCreateView can call back into this
 * fragment.
 */
public class DevSettingFragment extends PageFragment implements DevSettingContract.View {
    @BindView(R.id.title_bar) PublicTitleLayout titleBar;
    @BindView(R.id.device_name_tv) TextView deviceNameTv;
    @BindView(R.id.device_type_tv) TextView deviceTypeTv;
    @BindView(R.id.entrance_qrcode) EntranceLayout entranceShareQRCode; //分享二维码
    @BindView(R.id.entrance_unbind) EntranceLayout entranceUnbind; //解除绑定
    @BindView(R.id.device_address_tv) TextView deviceAddressTv;
    @BindView(R.id.device_version_tv) TextView deviceVersionTv;
    @BindView(R.id.entrance_lock_time) EntranceLayout entranceLockTime;
    @BindView(R.id.entrance_unlock_record) EntranceLayout entranceUnlockRecord;
    @BindView(R.id.entrance_reset) EntranceLayout entranceReset;
    @BindView(R.id.entrance_modify_password) EntranceLayout entranceModifyPassword;
    @BindView(R.id.user_role_tv) TextView userRoleTv;
    Unbinder unbinder;

    /**
     * Used by every handler and updated in place by rename, so updateDevice always shows the
     * latest values.
     */
    Device mDevice;
    DevSettingPresenter mPresenter;

    boolean ignoreCode = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_dev_setting_si, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        titleBar.setLeftClickListener(getBackListener());

        // Reads back the device that the opening page packed with Store.toArguments; updateDevice
        // dereferences it at once, so the arguments must resolve to a device.
        mDevice =  Store.self().getDevice(getArguments());
        mPresenter = new DevSettingPresenter(this);
        // updateDevice runs right after with the stored values, without waiting for this request
        // to finish.
        mPresenter.getDeviceInfo(getActivity(), mDevice);

        updateDevice();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @UiThread
    public void updateDevice() {
        // Only ROLE_SUPER keeps reset, password, QR code and lock time; every other role keeps
        // unbind instead. Entries are only hidden here, never shown again, so a later call cannot
        // restore one hidden by an earlier call.
        if (mDevice.getUserRole() == BusinessConstants.ROLE_SUPER) {
            //管理员
            entranceUnbind.setVisibility(View.GONE);
        } else {
            //普通用户
            entranceReset.setVisibility(View.GONE);
            entranceModifyPassword.setVisibility(View.GONE);
            entranceShareQRCode.setVisibility(View.GONE);
            entranceLockTime.setVisibility(View.GONE);
        }
        
        deviceTypeTv.setText(getString(R.string.device_type_m) + getString(R.string.device_type));
        deviceNameTv.setText(mDevice.getRightName());
        userRoleTv.setText(getString(R.string.quan_xian_m) + mDevice.getRoleString(getActivity()));
        deviceAddressTv.setText(getString(R.string.device_address_m) + mDevice.getUniqueId());
        deviceVersionTv.setText(getString(R.string.device_version_m) + mDevice.getDeviceVersion());
        // The lock-time entry shows the current unlock time as its hint text.
        entranceLockTime.setHintText(mDevice.getUnlockTimeStr(getActivity()));

        updateAvatar(mDevice.getAvatarPath());

    }

    private void updateAvatar(String path) {
        if (!ignoreCode) {
            BitmapFactory.decodeFile(path);
        }
    }

    //设置: 进入修改解锁时间
    @OnClick(R.id.entrance_lock_time)
    public void onEntranceLockTime() {
        ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    progressSuccess(getString(R.string.set_success));
                    updateDevice();
                } else if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                    progressError(getString(R.string.password_wrong));
                } else {
                    progressError(getString(R.string.connect_failed));
                }
            }
        };

        DialogHelper.OnModifyCallback callback = new DialogHelper.OnModifyCallback() {
            @Override
            public void onResult(View contentView, Object... result) {
                LogUtil.d("cwf", "--OnModifyCallback-----contentView="+contentView+"---result="+result);
                // The picker returns the chosen index. Because the entry at index i is labelled i
                // for i from 1 to 99, the index is the new time itself: picking "7" gives newTime
                // 7.
                int newTime = (int) result[0];

                // An unchanged value sends nothing and shows no progress.
                if (newTime != mDevice.getUnlockTime()) {
                    showProgress(getString(R.string.set_doing));
                    mPresenter.setUnlockTime(getActivity(), mDevice, newTime, viewCallback);
                }
            }
        };

        // Builds 100 labels: index 0 gets a special label and indexes 1 to 99 show their own
        // number, which matches the picker's 0 to 99 range.
        String[] displays = new String[100];
        displays[0] = getString(R.string.unlock_time_0);
        for (int i=1; i<=99; i++) {
            displays[0+i] = String.valueOf(i);
        }

        // A stored time equal to INVALID_UNLOCK_TIME opens the picker at 5 instead of the stored
        // value.
        boolean okTime = mDevice.getUnlockTime() != BusinessConstants.INVALID_UNLOCK_TIME;
        DialogHelper.showNumberPicker(getActivity(), getString(R.string.unlock_duration),displays, 0, 99, okTime?mDevice.getUnlockTime():5, callback);
    }

    //设置: 进入操作记录界面
    @OnClick(R.id.entrance_unlock_record)
    public void onEntranceUnlockRecord() {
        // Packs mDevice in the same form that onCreateView reads, so the record page opens on the
        // same device.
        Bundle args = Store.self().toArguments(mDevice);
        enterFragment(RecordFragment.class, args);
    }

    //设置: 重启设备
    @OnClick(2131558581)
    public void onEntranceReboot() {
        // The three result branches match onEntranceLockTime's, but a successful reboot leaves the
        // device fields unchanged, so the screen is not redrawn.
        ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    progressSuccess(getString(R.string.reboot_success));
                } else if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                    progressError(getString(R.string.password_wrong));
                }else {
                    progressError(getString(R.string.connect_failed));
                }
            }
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the request; cancelling the dialog does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgress(getString(R.string.connect_doing));
                    mPresenter.rebootDevice(getActivity(), mDevice, viewCallback);
                }
            }
        };

        String message = getString(R.string.reboot_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.chong_qi);
        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, listener);
    }

    //设置: 复位设备
    @OnClick(R.id.entrance_reset)
    public void onEntranceReset() {
        ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                // The progress message is hidden for every result, and success needs no further
                // step here. Any other code, including a connection failure, offers the force
                // unbind.
                hideProgress();
                if (resultCode != BusinessConstants.RESULT_SUCCEED) {
                    showForceUnbind();
                }
            }
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgress(getString(R.string.connect_doing));
                    mPresenter.resetDevice(getActivity(), mDevice, viewCallback);
                }
            }
        };

        String message = getString(R.string.reset_device_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.que_ding);
        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, listener);
    }

    //设置: 进入修改密码改密码界面
    @OnClick(R.id.entrance_modify_password)
    public void onEntranceModifyPassword() {
        Bundle args = Store.self().toArguments(mDevice);
        enterFragment(PasswordFragment.class, args);
    }

    //设置: 解除绑定
    @OnClick(R.id.entrance_unbind)
    public void onEntranceUnbind() {
        ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                // The same handling as reset: hide progress for any result and offer force unbind
                // when the device did not confirm.
                hideProgress();
                if (resultCode != BusinessConstants.RESULT_SUCCEED) {
                    showForceUnbind();
                }
            }
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgress(getString(R.string.connect_doing));
                    mPresenter.unbindDevice(getActivity(), mDevice, viewCallback);
                }
            }
        };

        String message = getString(R.string.unbind_device_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.jie_bang);
        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, listener);
    }

    //设置: 强制解绑
    private void showForceUnbind() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                // Removes the device through the presenter without reaching the lock; only the
                // positive button does this.
                mPresenter.removeDevice(mDevice);
                }
            }
        };

        String message = getString(R.string.force_unbind_query);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.force_unbind);
        DialogHelper.showQueryDialog(getActivity(), message, negative, positive, listener);
    }

    //设置: 修改设备显示名称
    @OnClick(R.id.entrance_rename)
    public void onEntranceNameEdit() {
        DialogHelper.OnModifyCallback callback = new DialogHelper.OnModifyCallback() {
            @Override
            public void onResult(View contentView, Object... result) {
                String newName = (String) result[0];

                // Only a truly empty string is rejected; a name made only of spaces is accepted as
                // it is.
                if (newName.isEmpty()) {
                    //用户未设置名称
                    showError(getString(R.string.input_name));
                } else {
                    // The name changes in memory and on screen first, then is saved. A DbException
                    // is only printed, so the new name stays shown even when saving fails.
                    mDevice.setNickName(newName);
                    updateDevice();
                    try {
                        DbHelper.getDb().saveOrUpdate(mDevice);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        String title = getString(R.string.modify_device_name_title);
        // The dialog opens with the current display name filled in.
        String message = mDevice.getRightName();
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.que_ding);
        DialogHelper.showModifyDialog(getActivity(), title, message, negative, positive, callback);
    }

    //设置: 进入二维码界面
    @OnClick(R.id.entrance_qrcode)
    public void onEntranceQRCode() {
        // Uses the same argument packing as the other entries, so the QR code page opens on this
        // device.
        Bundle args = Store.self().toArguments(mDevice);
        enterFragment(QRCodeFragment.class, args);
    }

}
