/*
 * Holds the phone's Bluetooth adapter as a process-wide singleton and runs timed LE scans on it.
 * startScan starts a scan and, under mLock, schedules at most one ScanQuitRunnable on
 * MessageService; when that task fires, it stops the scan and calls the scanner's onFinish.
 * BleScanner collects each distinct device it sees, forwards every result to its Callback, and
 * hands over the collected list when the scan finishes.
 */
package com.minedex.blelock.libs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.minedex.blelock.MainApplication;
import com.minedex.blelock.core.MessageService;
import com.minedex.debug.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地手机蓝牙模块相关管理类
 */
public class BLEManager {

    private BluetoothAdapter mBluetoothAdapter;
    private ScanQuitRunnable mScanQuitRunnable;
    private static BLEManager ins = null;
    private final Object mLock = new Object();

    private BLEManager() {
        final BluetoothManager mBluetoothManager =
                (BluetoothManager) MainApplication.self().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public static BLEManager self() {
        if (ins == null) {
            synchronized (BLEManager.class) {
                if (ins == null) {
                    ins = new BLEManager();
                }
            }
        }

        return ins;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * 开始扫描附近可连接的蓝牙外围设备
     *
     * @param bleScanCallback ble扫描回调
     * @return 启动扫描结果
     */
    public boolean startScan(BleScanner bleScanCallback) {
        // Scans for 4000 ms by default.
        return startScan(bleScanCallback, 4000);    //default time
    }

    /**
     * 开始扫描附近可连接的蓝牙外围设备
     *
     * @param bleScanCallback  ble扫描回调
     * @param milliseconds 扫描多长时间后停止扫描
     * @return 启动扫描结果
     */
    public boolean startScan(BleScanner bleScanCallback, long milliseconds) {
        enableBluetooth();

        boolean result = mBluetoothAdapter.startLeScan(bleScanCallback);
        if (result) {
            synchronized (mLock) {
                // If the same scanner calls again, its old stop task is dropped and a new one is
                // scheduled, which extends the scan without calling onFinish.
                MessageService.self().removeRunnable(mScanQuitRunnable);
                // another scanner's scan, whose stop task is dropped here, stops and finishes now
                if (mScanQuitRunnable != null && mScanQuitRunnable.bleScanCallback != bleScanCallback) {
                    // run() calls releaseScanQuitRunnable, which locks mLock again. Java monitors
                    // are reentrant, so this nested lock does not deadlock, and the field is
                    // reassigned just below.
                    mScanQuitRunnable.run();
                }
                mScanQuitRunnable = new ScanQuitRunnable(bleScanCallback);
                MessageService.self().postRunnable(mScanQuitRunnable, milliseconds);
            }
        }
        return result;
    }

    /**
     * 停止指定蓝牙扫描回调
     *
     * @param bleScanCallback ble扫描回调
     */
    public void stopScan(BleScanner bleScanCallback) {
        // Only stops the adapter scan. Any scheduled stop task stays in place, so onFinish still
        // fires later.
        BLEManager.self().getBluetoothAdapter().stopLeScan(bleScanCallback);    //stop scan !
    }


    /**
     * 启用本地蓝牙设备
     */
    public void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            boolean result = mBluetoothAdapter.enable();
            LogUtil.d("cwf", "---enableBluetooth---" + result);
            // If the adapter cannot be switched on directly, the system enable dialog is shown
            // instead. FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application
            // context.
            if (!result) {
                // start the request
                Intent autoRequestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                autoRequestBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.self().startActivity(autoRequestBluetooth);
            }
        }
    }

    /**
     * 禁用本地蓝牙设备
     */
    public void disableBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            boolean result = mBluetoothAdapter.disable();

            LogUtil.d("cwf", "---disableBluetooth---" + result);
        }
    }

    /**
     * 停止蓝牙设备扫描
     */
    private class ScanQuitRunnable implements Runnable {
        final BleScanner bleScanCallback;

        public ScanQuitRunnable(BleScanner bleScanCallback) {
            this.bleScanCallback = bleScanCallback;
        }

        @Override
        public void run() {
            BLEManager.self().getBluetoothAdapter().stopLeScan(bleScanCallback);    //stop scan !
            if (bleScanCallback != null) {
                bleScanCallback.onFinish();
            }

            releaseScanQuitRunnable(this);
        }
    }

    private void releaseScanQuitRunnable(ScanQuitRunnable targetRunnable) {
        synchronized (mLock) {
            // Clears the field only if it still points to this task, so an older task that
            // finishes late does not erase a newer task's scheduling.
            if (mScanQuitRunnable == targetRunnable) {
                mScanQuitRunnable = null;
            }
        }
    }

    public static class BleScanner implements BluetoothAdapter.LeScanCallback {
        private Callback callback;
        private List<BluetoothDevice> deviceList = new ArrayList<>();

        public BleScanner(Callback callback) {
            this.callback = callback;
        }

        // synchronized: results come on a Bluetooth thread, the end on the message thread
        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Duplicates are removed using BluetoothDevice equality, which compares addresses, but
            // the callback below still receives every result, repeats included.
            if (!deviceList.contains(device)) {
                deviceList.add(device);
            }

            callback.onLeScan(device, rssi, scanRecord);
        }

        synchronized void onFinish() {
            // The list is cleared right after this call, so a Callback that keeps the list must
            // copy it first.
            callback.onFinish(deviceList);
            deviceList.clear();
        }

        public interface Callback {
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

            public void onFinish(List<BluetoothDevice> deviceList);
        }
    }
}
