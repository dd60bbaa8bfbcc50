/*
 * Turns a detected shake into a Bluetooth unlock of the current user's lock. unlock ignores calls
 * within four seconds of the last scan start, loads the user's devices and starts a BLE scan. The
 * first advertisement whose address matches a device's unique id stops the scan and starts
 * openLock on a CommandThread. openLock makes up to two attempts and reports the code through a
 * callback that posts a toast to the caller's handler. It then saves a record through
 * HomePresenter.saveRecord and clears lastUnlockTime so the next shake is accepted at once.
 */
package com.minedex.blelock.plugins.home.shakeopen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.minedex.blelock.R;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.libs.bluetooth.BluetoothPublish;
import com.minedex.blelock.libs.bluetooth.CommandThread;
import com.minedex.blelock.libs.bluetooth.Result;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.home.presenter.HomePresenter;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.utils.JavaUtil;
import com.minedex.debug.LogUtil;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class ShakeUnlock {

    private Context context;
    /**
     * Time the last scan started; it is reset to 0 when a scan ends without a match or an open
     * attempt finishes, and unlock uses it for its four-second gate.
     */
    private long lastUnlockTime = 0;
    /**
     * Set when a scan matched one of the user's devices, and cleared at the start of each new
     * scan.
     */
    private boolean findOwnDevice = false;
    BluetoothAdapter.LeScanCallback bleCallback;

    public ShakeUnlock(Context context) {
        this.context = context;
    }

    public void unlock(final Handler handler) {
        // Example: a scan started at 10,000 ms blocks calls until 14,000 ms, unless lastUnlockTime
        // is reset to 0 sooner.
        boolean isUnlocking = (System.currentTimeMillis() - lastUnlockTime) < 1000 * 4;
        LogUtil.d("cwf", "-----ShakeUnlock-----isUnlocking=" + isUnlocking + "---lastUnlockTime=" + lastUnlockTime);
        if (isUnlocking) {
            return;
        }

        final List<Device> deviceList = getOwnDevices();
        LogUtil.d("cwf", "-----ShakeUnlock-----deviceList=" + deviceList);
        if (JavaUtil.isEmpty(deviceList)) {
            return;
        }

        // The result code selects the toast: success, wrong password or reset each get their own
        // message, and any other code, including a connect failure, shows the connection error.
        final ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(final int resultCode, Object... data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                            showSuccess(context.getString(R.string.unlock_success));
                        } else if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                            showError(context.getString(R.string.password_wrong));
                        } else if (resultCode == BusinessConstants.RESULT_DEVICE_RESET) {
                            showError(context.getString(R.string.message_had_reset));
                        } else {
                            showError(context.getString(R.string.connect_failed));
                        }
                    }
                });
            }
        };

        //搜索自己的设备
        // a scan that heard nothing is still running: it ends before its callback is replaced
        if (bleCallback != null) {
            BLEManager.self().getBluetoothAdapter().stopLeScan(bleCallback);
        }
        findOwnDevice = false;
        final long searchingTime = System.currentTimeMillis();
        bleCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                LogUtil.d("cwf", "-----ShakeUnlock-----find a ble device, name=" + bluetoothDevice.getName() + ", addr=" + bluetoothDevice.getAddress() + "rssi=" + rssi);
                for (Device device : deviceList) {
                    // A lock is matched by comparing its unique id with the advertiser's Bluetooth
                    // address.
                    if (JavaUtil.equals(device.getUniqueId(), bluetoothDevice.getAddress())) {
                        // The device list is loaded fresh on each unlock, so a device with no
                        // BluetoothDevice yet has not been opened by this scan; later
                        // advertisements from the same lock are skipped.
                        if (device.getBluetoothDevice() == null) {
                            device.setBluetoothDevice(bluetoothDevice, rssi);
                            findOwnDevice = true;
                            openLock(context, device, viewCallback);
                        }
                        break;
                    }
                }

                //2秒内没找到自己的锁
                boolean finished = System.currentTimeMillis() - searchingTime > 1000 * 2;
                // The two-second limit is only checked when some advertisement arrives, and the
                // null check keeps a later callback from stopping an already cleared scan.
                if ((findOwnDevice || finished) && bleCallback != null) {
                    BLEManager.self().getBluetoothAdapter().stopLeScan(bleCallback);
                    bleCallback = null;
                }
                if (!findOwnDevice && finished) {
                    // Clearing the timestamp lets the next shake start a new scan at once instead
                    // of waiting out the four seconds.
                    lastUnlockTime = 0;
                }
            }
        };
        boolean startSuccess = BLEManager.self().getBluetoothAdapter().startLeScan(bleCallback);
        LogUtil.d("cwf", "-----ShakeUnlock-----startScan=" + startSuccess);
        // If the scan failed to start, the timestamp keeps its old value, so this attempt does not
        // hold back the next shake.
        if (startSuccess) {
            lastUnlockTime = System.currentTimeMillis();
        }
    }

    private List<Device> getOwnDevices() {
        Long userId = ConfigManager.self().getCurUserId();
        // Returns null when no user id is set.
        return userId == null ? null : DeviceController.getDeviceList(userId);
    }

    private void openLock(final Context context, final Device device, final ViewCallback viewCallback) {
        BluetoothPublish bluetoothContract = new BluetoothPublish();
        // As in HomePresenter.openLock, one Result spans both attempts and the loop runs at most
        // twice; unlike there, no role check turns a wrong password into a reset code.
        final Result result = new Result();
        //为了保证开锁指令一定执行, 有两次机会
        new CommandThread(bluetoothContract) {
            @Override
            public void runTask() {
                int tryCount = 2;
                boolean haveResult = false;
                do {
                    byte[] devSN = prepareDevice(context, device.getBluetoothDevice());
                    if (devSN != null) {
                        haveResult = openLock(devSN, device.getPassword(), result);
                    }
                    LogUtil.d("cwf", "-----waiting---open------executing=" + haveResult);
                    boolean disconnected = disconnect(context);
                    LogUtil.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnected);

                    waitToRedo(haveResult);
                } while (!haveResult && --tryCount > 0);

                if (!haveResult) {
                    result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
                }
                int resultCode = result.getResult();
                // The callback runs on the command thread; it moves the toast onto the handler
                // itself.
                viewCallback.onResult(resultCode);
                HomePresenter.saveRecord(device, resultCode);
                LogUtil.e("cwf", "-----ShakeUnlock-----openLock---end---");
                // Reset last, after the record is saved, so that a new shake can start the next
                // unlock.
                lastUnlockTime = 0;
            }
        }.start();
    }

    public void showError(String message) {
        // Toasts are shown through the Toasty library with a short duration.
        Toasty.error(context, message, Toast.LENGTH_SHORT, false).show();
    }

    public void showWarning(String message) {
        Toasty.warning(context, message, Toast.LENGTH_SHORT, false).show();
    }

    public void showSuccess(String message) {
        Toasty.success(context, message, Toast.LENGTH_SHORT, false).show();
    }

    public void showInfo(String message) {
        Toasty.normal(context, message, Toast.LENGTH_SHORT).show();
    }
}
