/*
 * Runs lock commands one at a time over a BluetoothPublish connection, each as a blocking
 * request–reply step on this thread. Every step installs one listener on the shared
 * BluetoothPublish, sets waitCall, sends a request through BLELockController, then polls waitCall
 * in waitDone until the listener clears it or a timeout passes, and finally removes the listener.
 * A subclass puts its sequence in runTask, usually prepareDevice (connect, enable notifications,
 * read the serial number), then commands, then disconnect. run holds a lock shared by every
 * instance, so only one task talks to a lock at a time.
 */
package com.minedex.blelock.libs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.utils.ByteUtil;
import com.minedex.debug.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CommandThread extends Thread {

    private static final String TAG = "cwf";
    private BluetoothPublish bleContract;
    /**
     * Connect and disconnect may wait up to 60 000 ms; each command or descriptor write waits up
     * to 4 000 ms.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 60;
    private static final int COMMAND_TIMEOUT = 1000 * 4;
    /**
     * Static, so tasks of all subclasses and instances queue behind each other.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * Written by Bluetooth callback threads and polled by this thread.
     */
    private volatile boolean waitCall = true;

    public CommandThread() {
    }

    public CommandThread(BluetoothPublish contract) {
        this.bleContract = contract;
    }

    public void setBluetoothContract(BluetoothPublish contract) {
        this.bleContract = contract;
    }

    /**
     * The lock is released in finally, so an exception thrown from runTask does not block later
     * tasks.
     */
    public void run() {
        lock.lock();
        try {
            runTask();
        } finally {
            lock.unlock();
        }
    }

    public abstract void runTask();

    /**
     * Falls back to looking the device up by getUniqueId as its hardware address; getRemoteDevice
     * throws IllegalArgumentException if that is not a valid address.
     */
    protected BluetoothDevice getBluetoothDevice(Device device) {
        return (device.getBluetoothDevice() != null) ? device.getBluetoothDevice() :
                BLEManager.self().getBluetoothAdapter().getRemoteDevice(device.getUniqueId());
    }

    /**
     * Returns the 4-byte serial number only when connect, enableNotification and requestSN all
     * succeed in that order; a null device or any failed step gives null, and later steps are
     * skipped.
     */
    public byte[] prepareDevice(Context context, BluetoothDevice bluetoothDevice) {
        boolean isSuccess;
        byte[] deviceSN = null;
        if (bluetoothDevice == null) {
            return deviceSN;
        }
        isSuccess = connect(context, bluetoothDevice);
        LogUtil.d(TAG, "-----waiting---connected----executing="+isSuccess);
        if (isSuccess) {
            isSuccess = enableNotification();
        }
        LogUtil.d(TAG, "-----waiting---enableNotification---executing="+isSuccess);
        if (isSuccess){
            Result result = requestSN();
            isSuccess = result.isSucceed();
            if (result.isSucceed()) {
                deviceSN = (byte[]) result.getData();
            }
        }
        LogUtil.d(TAG, "-----waiting---requestSN---executing="+isSuccess);

        return deviceSN;
    }

    public boolean connect(Context context, BluetoothDevice bluetoothDevice) {

        boolean connected = false;
        boolean bleConnected = false;
        if (bluetoothDevice != null) {
            // waitCall is raised before the request is sent; raising it afterwards could overwrite
            // a fast reply's false and make the wait run its full timeout.
            waitCall = true;
            bleContract.setOnConnectedListener(new BluetoothPublish.OnConnectedListener() {
                @Override
                public void onConnected(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                    waitCall = false;
                }
            });

            // The device is fetched again from the adapter by address rather than using the object
            // passed in.
            BluetoothDevice remoteDevice = BLEManager.self().getBluetoothAdapter().getRemoteDevice(bluetoothDevice.getAddress());
            LogUtil.d(TAG, "-----waiting---connected---bluetoothGatt---remoteDevice=" + remoteDevice);
            // The callback's mBluetoothGatt is set here only after connect returns.
            // onConnectionStateChange takes the gatt it is given when the field is still null.
            bleContract.mBluetoothGatt = BLELockController.connect(context, remoteDevice, bleContract.getBluetoothGattCallback());
            LogUtil.d(TAG, "-----waiting---connected---bluetoothGatt=" + bleContract.mBluetoothGatt + "-----bleContract=" + bleContract);
            // With no BluetoothGatt returned no callback can follow, so the wait is skipped.
            if (bleContract.mBluetoothGatt == null) {
                bleConnected = false;
            } else {
                bleConnected = waitDone(CONNECT_TIMEOUT);
            }
            // Removing the listener stops a later disconnect, which also calls onConnected(null),
            // from clearing waitCall during another step.
            bleContract.setOnConnectedListener(null);

            // A null callback also ends the wait, so finishing waitDone alone does not mean
            // success; the TX characteristic must also have been found.
            connected = bleConnected && (bleContract.mTxCharacteristic != null);
        }
        return connected;
    }

    /**
     * Returns true when there is no connection or when it is already down; false only when the
     * disconnect callback misses the 60 s timeout.
     */
    public boolean disconnect(Context context) {
        boolean disconnected = true;
        if (bleContract.mBluetoothGatt == null) {
            return disconnected;
        }
        if (!bleContract.isDisConnected()) {
            bleContract.setOnDisconnectListener(new BluetoothPublish.OnDisconnectListener() {
                @Override
                public void onDisconnect(BluetoothGatt bluetoothGatt) {
                    waitCall = false;
                }
            });
            waitCall = true;
            // Sends the disconnect request and resets BLELockController.flowSn to 0 before waiting
            // for the callback.
            BLELockController.disconnectDevice(bleContract);
            BLELockController.flowSn = 0;
            disconnected = waitDone(CONNECT_TIMEOUT);
            bleContract.setOnDisconnectListener(null);
        }

        // The service cache is refreshed and the BluetoothGatt closed even after a timed-out
        // disconnect.
        refreshDeviceCache(bleContract.mBluetoothGatt);
        bleContract.mBluetoothGatt.close();

        return disconnected;
    }

    // Calls the hidden BluetoothGatt.refresh() to clear the cached services
    private void refreshDeviceCache(BluetoothGatt gatt){
        try {
            // getMethod throws NoSuchMethodException rather than returning null, and that lands in
            // the catch below.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if(refreshMethod != null) {
                boolean res = ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
                LogUtil.d(TAG, "Refreshing result: " + res);
            }
        }
        catch (Exception e) {
            LogUtil.e(TAG, "An exception occured while refreshing device", e);
        }
    }

    /**
     * Waits 500 ms after a try that got its reply, or 2000 ms after one that did not.
     */
    public void waitToRedo(boolean executing) {
        LogUtil.e(TAG, "-----waitToRedo------------executing="+executing);
        long millis = 500;
        if (!executing) {
            millis = 2000;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the TX characteristic from connect; returns true whenever a descriptor-write reply
     * arrives within 4 s, whichever status it carries.
     */
    public boolean enableNotification() {
        LogUtil.d(TAG, "-----waiting---enableNotification---mTxCharacteristic=" + bleContract.mTxCharacteristic);
        if (bleContract.mTxCharacteristic == null) {
            return false;
        }
        waitCall = true;
        bleContract.setOnDescriptorWroteListener(new BluetoothPublish.OnDescriptorWroteListener() {
            @Override
            public void onWrote(boolean succeed) {
                waitCall = false;
            }
        });
        BLELockController.enableNotification(bleContract.mBluetoothGatt, bleContract.mTxCharacteristic);
        boolean enabled = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnDescriptorWroteListener(null);
        return enabled;
    }

    public Result requestSN() {
        LogUtil.d(TAG, "-----waiting---requestSN---");
        // Stays RESULT_CONNECT_FAILED if no frame arrives in time; a frame without a serial number
        // gives RESULT_BUSINESS_FAILED.
        final Result result = new Result(BusinessConstants.RESULT_CONNECT_FAILED);
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                final byte[] devSN = new byte[4];
                boolean isSN = DataUtil.getDevSN(data, devSN);
                if (isSN) {
                    result.setResult(BusinessConstants.RESULT_SUCCEED);
                    result.setData(devSN);
                } else {
                    result.setResult(BusinessConstants.RESULT_BUSINESS_FAILED);
                }
                waitCall = false;
            }
        });
        BLELockController.requestSN(bleContract);
        // The wait result is not returned; the caller reads the outcome from Result alone.
        waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);

        return result;
    }

    /**
     * Returns whether a reply arrived; the device version is only set when DataUtil.getVersion
     * recognises the frame, stored as the hex string of its 4 bytes.
     */
    public boolean getDeviceVersion(final Device device) {
        LogUtil.d(TAG, "-----waiting---getDeviceVersion------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                final byte[] version = new byte[4];
                boolean isVersion = DataUtil.getVersion(data, version);
                if (isVersion) {
                    device.setDeviceVersion(ByteUtil.byteArrToHexString(version, ""));
                }
                waitCall = false;
            }
        });
        BLELockController.getDeviceVersion(bleContract);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);

        return replied;
    }

    /**
     * Returns true if a reply arrived in 4 s; the unlock outcome itself is written to result by
     * DataUtil.checkUnlockResult.
     */
    public boolean openLock(byte[] deviceSN, String spin, final Result result) {
        LogUtil.d(TAG, "-----waiting---openLock------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkUnlockResult(data));
                waitCall = false;
            }
        });
        BLELockController.openLock(bleContract, deviceSN, spin);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    public boolean rebootLock(byte[] deviceSN, String password, final Result result) {
        LogUtil.d(TAG, "-----waiting---reboot------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkRebootResult(data));
                waitCall = false;
            }
        });
        BLELockController.rebootLock(bleContract, deviceSN, password);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    public boolean resetLock(byte[] deviceSN, String password, final Result result) {
        LogUtil.d(TAG, "-----waiting---reset------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkResetResult(data));
                waitCall = false;
            }
        });
        BLELockController.resetLock(bleContract, deviceSN, password);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    public boolean getUnlockTime(byte[] deviceSN, String spin, final Device device) {
        LogUtil.d(TAG, "-----waiting---getUnlockTime------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                // A negative time means the frame was not a time reply; the device keeps its old
                // value but the step still counts as answered.
                final int time = DataUtil.getTime(data);
                if (time >= 0) {
                    device.setUnlockTime(time);
                }
                waitCall = false;
            }
        });
        BLELockController.getUnlockTime(bleContract, deviceSN, spin);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    public boolean setUnlockTime(byte[] deviceSN, String spin, int time, final Result result) {
        LogUtil.d(TAG, "-----waiting---setUnlockTime------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkSetTimeResult(data));
                waitCall = false;
            }
        });
        BLELockController.setUnlockTime(bleContract, deviceSN, spin, time);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    /**
     * With isFirst any known role is stored; otherwise only ROLE_SUPER or ROLE_NORMAL replace the
     * stored role, though result is still RESULT_SUCCEED for other known roles.
     */
    public boolean getUserRole(byte[] deviceSN, long userId, final Device device, final Result result, final boolean isFirst) {
        LogUtil.d(TAG, "-----waiting---getUserRole------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                final int userRole = DataUtil.getUserRole(data);
                if (userRole != BusinessConstants.ROLE_UNKNOWN) {
                    if (isFirst) {
                        device.setUserRole(userRole);
                    } else {
                        if (userRole == BusinessConstants.ROLE_SUPER || userRole == BusinessConstants.ROLE_NORMAL) {
                            device.setUserRole(userRole);
                        }
                    }
                    result.setResult(BusinessConstants.RESULT_SUCCEED);
                } else {
                    result.setResult(BusinessConstants.RESULT_UNKNOWN);
                }
                waitCall = false;
            }
        });
        // The numeric user id is sent as its decimal string, so 42 becomes "42".
        BLELockController.getUserRole(bleContract, deviceSN, String.valueOf(userId));
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    /**
     * As with the other commands, the boolean only says a reply came; the bind outcome is in
     * result.
     */
    public boolean bindDevice(String userID, byte[] deviceSN, String oldSPin, String newSPin, final Result result) {
        LogUtil.d(TAG, "-----waiting---bindDevice------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkBindResult(data));
                waitCall = false;
            }
        });
        BLELockController.bindDevice(bleContract, userID, deviceSN, oldSPin, newSPin);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    public boolean unbindDevice(String userId, byte[] deviceSN, String spin, final Result result) {
        LogUtil.d(TAG, "-----waiting---unbindDevice------");
        waitCall = true;
        bleContract.setOnCharacteristicDataListener(new BluetoothPublish.OnCharacteristicDataListener() {
            @Override
            public void onReceived(byte[] data) {
                result.setResult(DataUtil.checkUnbindResult(data));
                waitCall = false;
            }
        });
        BLELockController.unbindDevice(bleContract, userId, deviceSN, spin);
        boolean replied = waitDone(COMMAND_TIMEOUT);
        bleContract.setOnCharacteristicDataListener(null);
        return replied;
    }

    /**
     * Polls every 5 ms; if waitCall is already false on entry it returns true at once without
     * sleeping.
     */
    private boolean waitDone(int timeOut) {
        long startTime = System.currentTimeMillis();
        while (waitCall) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Gives up on the first check where elapsed time is strictly over the limit, so with
            // 4000 ms it returns false at about 4000–4005 ms; interrupts do not shorten the wait.
            if (System.currentTimeMillis() - startTime > timeOut) {
                LogUtil.d(TAG, "-------waitDone----timeout="+timeOut);
                return false;
            }
        }

        return true;
    }
}
