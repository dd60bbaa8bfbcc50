/*
 * Runs bind and role-query commands against a BLE lock on a CommandThread, with at most two
 * connect attempts each, then reports a result code to the view's callback on the UI thread. Both
 * public bind paths feed one private bindDevice, which sends the bind command, reads unlock time
 * and firmware version on success, and saves the device with nickname, password and current user
 * id. Each attempt prepares the device for its serial, runs the command, disconnects, then calls
 * waitToRedo with whether the command executed.
 */
package com.minedex.blelock.plugins.device.presenter;

import android.content.Context;
import android.util.Log;

import com.minedex.blelock.base.BaseFragment;
import com.minedex.blelock.base.BasePresenterImpl;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.libs.bluetooth.BluetoothPublish;
import com.minedex.blelock.libs.bluetooth.CommandThread;
import com.minedex.blelock.libs.bluetooth.Result;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.store.Store;
import com.minedex.debug.LogUtil;

import org.xutils.ex.DbException;

public class BindDevPresenter extends BasePresenterImpl implements BindDevContract.Presenter {
    private BindDevContract.View mView;

    public BindDevPresenter(BindDevContract.View bindDevView) {
        super(bindDevView);
        mView = bindDevView;
    }

    /**
     * Asks the lock for the current user's role on a worker thread; the callback gets the code the
     * command stored in result, or RESULT_CONNECT_FAILED when no attempt executed.
     */
    public void getUserRole(final Context context, final Device device, final ViewCallback callback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract){
            @Override
            public void runTask() {
                boolean executing = false;
                // With tryCount 2 the body runs at most twice: after a failed first pass
                // --tryCount gives 1 and the loop repeats, and after a second failure it gives 0
                // and stops.
                int tryCount = 2;
                do {
                    // A null serial means the device could not be prepared, so executing stays
                    // false for this pass.
                    final byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                    if (devSN != null) {
                        Long userId = Store.self().getUser().getId();
                        executing = getUserRole(devSN, userId, device, result, true);
                    }
                    Log.d("blelock", "-----waiting---getUserRole------executing=" + executing);
                    // Disconnect runs on every pass, success or not, so the connection is closed
                    // before the callback or the next attempt.
                    boolean disconnect = disconnect(context);
                    LogUtil.d("blelock","---------bluetoothGatt----------disconnect=" + disconnect );
                    waitToRedo(executing);
                } while(!executing && --tryCount > 0);
                if (!executing) {
                    result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result.getResult());
                    }
                });
            }
        }.start();
    }
    public void addUser(Context context, Device device, String nickName, String password, ViewCallback callback) {
        // A normal-role user is added by sending the same password as both the old and the new
        // password.
        bindDevice(context, device,nickName, password, password, BusinessConstants.ROLE_NORMAL, callback);

    }

    public void bindDevice(Context context, Device device, String nickName, String password, ViewCallback callback) {
        // Binding as owner sends no old password and records the super role.
        bindDevice(context, device, nickName, null, password, BusinessConstants.ROLE_SUPER, callback);
    }

    private void bindDevice(final Context context, final Device device, final String nickName, final String oldPassword, final String newPassword, final int userRole, final ViewCallback callback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                int tryCount = 2;
                do {
                    byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                    if (devSN != null) {
                        String userId = String.valueOf(Store.self().getUser().getId());
                        executing = bindDevice(userId, devSN, oldPassword, newPassword, result);
                    }
                    // Unlock time and version are read over the same connection, before
                    // disconnecting, only when the bind succeeded.
                    if (result.isSucceed()) {
                        getUnlockTime(devSN, newPassword, device);
                        getDeviceVersion(device);
                    }
                    boolean disconnect = disconnect(context);
                    LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                    waitToRedo(executing);
                } while (!executing && --tryCount > 0);
                // Role and local save happen once, after the retries; a failed save turns a
                // successful bind into RESULT_BUSINESS_FAILED.
                if (result.isSucceed()) {
                    device.setUserRole(userRole);
                    if (!saveUserDevice(device, nickName, newPassword)) {
                        result.setResult(BusinessConstants.RESULT_BUSINESS_FAILED);
                    }
                } else if (!executing) {
                    // A bind that executed but was rejected keeps the code the device command
                    // wrote into result.
                    result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result.getResult());
                    }
                });
            }
        }.start();
    }

    /** False when the database could not save it; the store then does not get it either. */
    private boolean saveUserDevice(Device device, String nickName, String password) {
        // These fields are set on the caller's device object before the save, so they stay set
        // even when this returns false.
        device.setNickName(nickName);
        device.setPassword(password);
        device.setUserId(Store.self().getUser().getId());
        try {
            DbHelper.getDb().saveOrUpdate(device);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        Store.self().saveOrUpdate(device);
        return true;
    }

    public final void runOnUiThread(Runnable action) {
        // Fragment views dispatch through their own runOnUiThread; any other view falls back to
        // MessageService with zero delay.
        if (mView instanceof BaseFragment)
            ((BaseFragment) mView).runOnUiThread(action);
        else
            MessageService.self().postRunnable(action, 0);
    }
}
