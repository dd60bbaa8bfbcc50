/*
 * Drives device-settings commands on a BLE lock: a silent refresh of unlock time, user role and
 * firmware version, plus setting unlock time, rebooting, resetting and unbinding. Each command
 * runs once on its own CommandThread: prepare the device for its serial, send the command with the
 * stored password, disconnect, act on the result, then call waitToRedo. Results reach the fragment
 * through toCallback, which turns a command that never executed into RESULT_CONNECT_FAILED and
 * posts the callback on the fragment's UI thread. Local changes are written with DbHelper's
 * saveOrUpdate only after the lock reports success.
 */
package com.minedex.blelock.plugins.device.presenter;

import android.content.Context;

import com.minedex.blelock.base.BasePresenterImpl;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.libs.bluetooth.BluetoothPublish;
import com.minedex.blelock.libs.bluetooth.CommandThread;
import com.minedex.blelock.libs.bluetooth.Result;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.view.DevSettingFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.JavaUtil;
import com.minedex.debug.LogUtil;

import org.xutils.ex.DbException;

public class DevSettingPresenter extends BasePresenterImpl implements DevSettingContract.Presenter {
    /**
     * Held as the concrete fragment rather than the contract view, because updateDevice and
     * runOnUiThread are called on it.
     */
    DevSettingFragment mView;

    public DevSettingPresenter(DevSettingFragment devSettingView) {
        super(devSettingView);
        mView = devSettingView;
    }

    /**
     * Takes no callback; the only visible outcome is the fragment's updateDevice, and only after
     * all three reads execute.
     */
    public void getDeviceInfo(final Context context, final Device device) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                // Old values are captured first so that, once the reads have updated the device
                // object, a database write happens only if something changed.
                int unlockTime = device.getUnlockTime();
                int userRole = device.getUserRole();
                String version = device.getDeviceVersion();
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    executing = getUnlockTime(devSN,device.getPassword(),device);
                }
                // Each read runs only if the previous one executed, so one failure skips the rest
                // along with the view refresh.
                if (executing){
                    executing = getUserRole(devSN, device.getUserId(),device,result,false);
                }
                if (executing){
                    executing = getDeviceVersion(device);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                if (executing){
                    mView.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateDevice();
                        }
                    });
                    // Example: unlock time and role unchanged but the version string different
                    // still triggers a save, while if all three match the database is not touched;
                    // a failed save is only printed.
                    if (unlockTime != device.getUnlockTime() || userRole != device.getUserRole() || !JavaUtil.equals(version,device.getDeviceVersion())) {
                        try {
                            DbHelper.getDb().saveOrUpdate(device);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                waitToRedo(executing);
            }
        }.start();
    }

    /**
     * The new time is copied to the device and saved only after the lock reports success; the
     * callback then gets the lock's code, or RESULT_BUSINESS_FAILED when the save throws.
     */
    public void setUnlockTime(final Context context, final Device device, final int newTime, final ViewCallback viewCallback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    executing = setUnlockTime(devSN,device.getPassword(),newTime,result);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                if (result.isSucceed()) {
                    device.setUnlockTime(newTime);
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
     * Sends a reboot to the lock; nothing changes locally, and the callback gets the lock's code
     * or RESULT_CONNECT_FAILED.
     */
    public void rebootDevice(final Context context, final Device device, final ViewCallback viewCallback){
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    executing = rebootLock(devSN, device.getPassword(), result);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                toCallback(executing, result, viewCallback);
                waitToRedo(executing);
            }
        }.start();

    }

    public void resetDevice(final Context context, final Device device, final ViewCallback viewCallback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    executing = resetLock(devSN, device.getPassword(), result);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                // On success removeDevice takes over and no callback is posted here; only failures
                // reach the view through toCallback.
                if (result.isSucceed()) {
                    removeDevice(device);
                } else {
                    toCallback(executing, result, viewCallback);
                }

                waitToRedo(executing);
            }
        }.start();
    }

    /**
     * Same flow as resetDevice, but the unbind command also carries the current user's id along
     * with the serial and the stored password.
     */
    public void unbindDevice(final Context context,final Device device, final ViewCallback viewCallback) {
        final BluetoothPublish bleContract = new BluetoothPublish();
        final Result result = new Result();
        new CommandThread(bleContract) {
            @Override
            public void runTask() {
                boolean executing = false;
                byte[] devSN = prepareDevice(context, getBluetoothDevice(device));
                if (devSN != null) {
                    String userId = String.valueOf(Store.self().getUser().getId());
                    executing = unbindDevice(userId,devSN,device.getPassword(),result);
                }
                boolean disconnect = disconnect(context);
                LogUtil.d("blelock", "---------bluetoothGatt----------disconnect=" + disconnect);
                if (result.isSucceed()) {
                    removeDevice(device);
                } else {
                    toCallback(executing, result, viewCallback);
                }
                waitToRedo(executing);
            }
        }.start();
    }

    /**
     * Example: a connection that never produced a serial leaves executing false, so whatever
     * result held is replaced by RESULT_CONNECT_FAILED; a command that executed keeps the code the
     * lock returned.
     */
    private void toCallback(boolean executing, final Result result, final ViewCallback viewCallback) {
        if (!executing) {
            result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
        }
        mView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewCallback.onResult(result.getResult());
            }
        });
    }
}
