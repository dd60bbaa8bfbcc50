/*
 * Validates a password change entered in the password fragment, then sends it to the lock over BLE
 * and stores the new password locally. modifyPassword does no checks of its own; all validation is
 * in checkPassword.
 */
package com.minedex.blelock.plugins.device.presenter;

import android.content.Context;

import com.minedex.blelock.R;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.libs.bluetooth.BluetoothPublish;
import com.minedex.blelock.libs.bluetooth.CommandThread;
import com.minedex.blelock.libs.bluetooth.Result;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.view.PasswordFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.JavaUtil;
import com.minedex.debug.LogUtil;

import org.xutils.ex.DbException;

/**
 * Implements the settings presenter contract directly instead of extending BasePresenterImpl, and
 * keeps the concrete fragment for showError, getString and runOnUiThread.
 */
public class PasswordPresenter implements DevSettingContract.Presenter {
    PasswordFragment mView;

    public PasswordPresenter(PasswordFragment passwordFragment) {
        mView = passwordFragment;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing that step's message; the
     * result is true only when all four pass.
     */
    public boolean checkPassword(String oldPassword, String password, String surePassword, String devPassword) {
        if (JavaUtil.isEmpty(oldPassword) || JavaUtil.isEmpty(password) || JavaUtil.isEmpty(surePassword)) {
            mView.showError(mView.getString(R.string.password_check_empty));
            return false;
        }

        // Only the old and new passwords are length-checked, so a short confirmation fails at the
        // match step instead.
        if (oldPassword.length() < BusinessConstants.DEV_PWD_LEN || password.length() < BusinessConstants.DEV_PWD_LEN) {
            mView.showError(mView.getString(R.string.password_check_length));
            return false;
        }

        // Surrounding spaces are ignored here, so a new 'abc123' and a confirmation 'abc123 '
        // match, while the old password below is compared exactly.
        if (!password.trim().equals(surePassword.trim())) {
            mView.showError(mView.getString(R.string.password_check_same));
            return false;
        }

        if (!oldPassword.equals(devPassword)) {
            mView.showError(mView.getString(R.string.password_wrong));
            return false;
        }
        return true;
    }

    public void modifyPassword(final Context context, final Device device, final String newPassword, final ViewCallback viewCallback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    String userId = String.valueOf(Store.self().getUser().getId());
                    // The password change reuses the bind command, sending the stored password as
                    // the old one and newPassword as the new one.
                    executing = bindDevice(userId, devSN, device.getPassword(), newPassword, result);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                // The device object and the database get the new password only after the lock
                // reports success.
                if (result.isSucceed()){
                    device.setPassword(newPassword);
                    try {
                        DbHelper.getDb().saveOrUpdate(device);
                    } catch (DbException e) {
                        e.printStackTrace();
                        // the lock took it, but it is not saved here
                        result.setResult(BusinessConstants.RESULT_BUSINESS_FAILED);
                    }
                }
                toCallback(executing, result, viewCallback);
                waitToRedo(executing);
            }
        }.start();
    }

    /**
     * Same mapping as in the settings presenter: a command that never executed reports
     * RESULT_CONNECT_FAILED, otherwise the lock's own code.
     */
    private void toCallback(boolean executing, final Result result, final ViewCallback viewCallback) {
        if (!executing)
            result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
        mView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewCallback.onResult(result.getResult());
            }
        });
    }
}
