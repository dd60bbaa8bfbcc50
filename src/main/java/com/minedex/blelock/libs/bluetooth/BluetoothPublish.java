/*
 * Turns the GATT callbacks of one lock connection into calls on single-slot listeners that a
 * waiting thread swaps in and out. After a successful connect it starts service discovery (or
 * first an MTU request), stores the TX characteristic when discovery finds it, and reports the
 * outcome through OnConnectedListener, with a null argument meaning failure. Incoming TX
 * notifications are filtered by length and a two-byte header before reaching the data listener.
 * Write completions on RX flip the two volatile flags, and descriptor writes on the configuration
 * descriptor go to the descriptor listener.
 */
package com.minedex.blelock.libs.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.minedex.blelock.utils.ByteUtil;
import com.minedex.debug.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * GATT callback for one connection that forwards each event to at most one listener of each kind.
 * It is also the connection state shared with CommandThread, which reads mBluetoothGatt,
 * mTxCharacteristic directly, and with BLELockController, which polls the two write flags.
 */
public class BluetoothPublish extends BluetoothGattCallback{
    private static final String TAG = "cwf";
    /**
     * MTU asked for in onConnectionStateChange; if granted at 300, onMtuChanged sets the payload
     * limit to 297.
     */
    private static final int MTU_SIZE_EXPECT = 300;
    private static final UUID LOCK_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The RX characteristic lives in the same service as the TX one, so both names refer to one
     * UUID.
     */
    public static final UUID RX_SERVICE_UUID = LOCK_SERVICE_UUID;
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard Client Characteristic Configuration descriptor; only writes to it reach
     * OnDescriptorWroteListener.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private OnCharacteristicDataListener mCharacteristicDataListener;
    private OnConnectedListener mConnectedListener;
    private OnDescriptorWroteListener mDescriptorWroteListener;
    private OnCharacteristicWroteListener mCharacteristicWroteListener;
    private OnDisconnectListener mDisconnectListener;
    /**
     * Chooses between discovering services at once and requesting a larger MTU first; this class
     * only ever reads it, so it stays true.
     */
    private boolean mDefaultMTU = true;
    /**
     * Set to true on a disconnect or a failed status and never set back to false here, so one
     * instance describes a single connection attempt.
     */
    private boolean disConnected = false;
    /**
     * Assigned by CommandThread.connect from the connect() return value, or by
     * onConnectionStateChange if the callback runs first.
     */
    public BluetoothGatt mBluetoothGatt;
    public BluetoothGattCharacteristic mTxCharacteristic;
    /**
     * Cleared only by onCharacteristicWrite for the RX characteristic; writes to any other
     * characteristic leave it as it is.
     */
    public volatile boolean waitWriteCall = false;
    public volatile boolean writeCharacterError = false;

    public BluetoothGattCallback getBluetoothGattCallback(){
        return this;
    }

    public BluetoothGatt getBluetoothGatt(){
        return mBluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt){
        mBluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattCharacteristic getTxCharacteristic(){
        return mTxCharacteristic;
    }

    /**
     * Returns null when the service is absent; services must already be discovered and
     * mBluetoothGatt set, since it is dereferenced without a check.
     */
    public BluetoothGattCharacteristic getRXCharacteristic() {
        BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (rxService == null){
            return null;
        }else{
            return rxService.getCharacteristic(RX_CHAR_UUID);
        }
    }

    public boolean isDisConnected(){
        return disConnected;
    }

    public void setOnConnectedListener(OnConnectedListener mConnectedListener) {
        this.mConnectedListener = mConnectedListener;
    }

    public void setOnDescriptorWroteListener(OnDescriptorWroteListener mDescriptorWroteListener) {
        this.mDescriptorWroteListener = mDescriptorWroteListener;
    }

    public void setOnCharacteristicWroteListener(OnCharacteristicWroteListener mCharacteristicWroteListener) {
        this.mCharacteristicWroteListener = mCharacteristicWroteListener;
    }

    public void setOnCharacteristicDataListener(OnCharacteristicDataListener mCharacteristicDataListener) {
        this.mCharacteristicDataListener = mCharacteristicDataListener;
    }

    public void setOnDisconnectListener(OnDisconnectListener disconnectListener){
        this.mDisconnectListener = disconnectListener;
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        LogUtil.e(TAG, "---onMtuChanged--- new mtu=" + mtu + "---status=" + String.valueOf(status));
        // Three bytes of each ATT packet go to the opcode and handle, so an MTU of 300 leaves 297
        // bytes of payload per write.
        BLELockController.MTU_PAYLOAD_SIZE_LIMIT = mtu - 3;
        // Discovery is started only after the MTU exchange when the MTU path is taken, so the
        // payload limit is set before the TX characteristic is reported.
        boolean discoverService = mBluetoothGatt.discoverServices();
        LogUtil.i(TAG, "Attempting to start service discovery:" + discoverService);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        LogUtil.e(TAG, "---onConnectionStateChange---status="+status+"---newState="+newState
                +"----bluetoothGatt="+bluetoothGatt + "---this=" + this);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.i(TAG, "Connected to GATT server.");
                // Before Lollipop requestMtu does not exist, so discovery starts directly;
                // otherwise mDefaultMTU decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mDefaultMTU) {
                    // The callback can arrive before connect() has stored the returned
                    // BluetoothGatt; it is the same object as the one passed here.
                    if(mBluetoothGatt == null){
                        mBluetoothGatt = bluetoothGatt;
                    }
                    boolean discoverService = mBluetoothGatt.discoverServices();
                    LogUtil.i(TAG, "Attempting to start service discovery:" + discoverService);
                    // If discovery cannot start, no onServicesDiscovered will follow, so failure
                    // is reported now instead of leaving the waiter to its timeout.
                    if (!discoverService && mConnectedListener != null) {
                        mConnectedListener.onConnected(null);
                    }
                } else {
                    // No discovery is started here; onMtuChanged starts it once the MTU reply
                    // arrives.
                    boolean requestMTU = mBluetoothGatt.requestMtu(MTU_SIZE_EXPECT);
                    LogUtil.i(TAG, "request mtu is " + requestMTU + "----MTU_SIZE_EXPECT=" + String.valueOf(MTU_SIZE_EXPECT));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.e(TAG, "Disconnected close------mBluetoothGatt="+mBluetoothGatt+"----bluetoothGatt="+bluetoothGatt);
                LogUtil.e(TAG, "Disconnected close------mConnectedListener="+mConnectedListener);
                disConnected = true;
                // A null characteristic wakes a thread still waiting in connect, which then counts
                // the attempt as failed.
                if (mConnectedListener != null) {
                    mConnectedListener.onConnected(null);
                }
                if (mDisconnectListener != null){
                    mDisconnectListener.onDisconnect(bluetoothGatt);
                }
            }
        } else {
            LogUtil.e(TAG, "---onConnectionStateChange---error-----status="+status);
            // Any non-success status is handled exactly like a clean disconnect: both listeners
            // fire and the flag is set.
            disConnected = true;
            if (mConnectedListener != null) {
                mConnectedListener.onConnected(null);
            }
            if (mDisconnectListener != null){
                mDisconnectListener.onDisconnect(bluetoothGatt);
            }
        }
    }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.e(TAG, "---onServicesDiscovered---status=" + status);
            // On a failed discovery status no listener is called, so a connect waiter runs until
            // its timeout.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                    for (BluetoothGattService serviceItem : bluetoothGattServices) {
                            LogUtil.d(TAG, "the GATT server uuid is " + serviceItem.getUuid());
                            List<BluetoothGattCharacteristic> characteristics = serviceItem.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristicItem : characteristics) {
                                List<BluetoothGattDescriptor> BluetoothGattDescriptors = characteristicItem.getDescriptors();
                                for (BluetoothGattDescriptor descriptorItem : BluetoothGattDescriptors) {
                                    LogUtil.d(TAG, "the Characteristics include descriptor uuid is " + descriptorItem.getUuid());
                                }
                                // Every characteristic with the TX UUID overwrites the field and
                                // fires the listener, so a second match fires it again.
                                if(characteristicItem.getUuid().equals(TX_CHAR_UUID)) {
                                    mTxCharacteristic = characteristicItem;
                                    LogUtil.d(TAG, "--find the right character---");
                                    if (mConnectedListener != null) {
                                        mConnectedListener.onConnected(mTxCharacteristic);
                                    }
                                }
                            }
                    }
                // Reports failure when the whole walk found no TX characteristic; a field still
                // set from an earlier discovery skips this.
                if(mTxCharacteristic == null){
                    LogUtil.e(TAG, "--failed--- find the right character---");
                    if (mConnectedListener != null) {
                        mConnectedListener.onConnected(null);
                    }
                }

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.e(TAG, "----onCharacteristicWrite----characteristic uuid="+characteristic.getUuid()+"---status="+status);
            // Only writes to RX update the flags; other characteristics are logged and ignored.
            if (RX_CHAR_UUID.equals(characteristic.getUuid())) {
                LogUtil.d(TAG, "onCharacteristicWrite data value:" + Arrays.toString(characteristic.getValue()));
                LogUtil.e(TAG, "Characteristic write is " + (status == BluetoothGatt.GATT_SUCCESS));
                // The error flag is written before waitWriteCall is cleared, so a poller that sees
                // waitWriteCall false through the volatile read also sees the matching error
                // value.
                writeCharacterError = (status == BluetoothGatt.GATT_SUCCESS)? false:true;
                waitWriteCall = false;
                LogUtil.e(TAG, "Characteristic --waitWriteCall="+waitWriteCall);
            }
        }

    /**
     * Posts the result to the main looper with a new Handler on each call; the listener field is
     * read when the runnable runs, not when it is posted.
     */
    public void notifyCharacteristicWrote(final boolean succeed){
        if (mCharacteristicWroteListener != null){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCharacteristicWroteListener.onWrote(succeed);
                }
            });
        }
    }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            LogUtil.e(TAG, "----onCharacteristicChanged----uuid="+characteristic.getUuid()
                    +"----value="+ByteUtil.byteArrToHexString(data," "));
            // Only notifications from the TX characteristic are parsed; anything else is logged
            // and dropped.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                data = characteristic.getValue();
                onDataReceive(data);
            } else {
                LogUtil.w(TAG, "receive other notification");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.e(TAG, "----onDescriptorWrite----descriptor uuid="+descriptor.getUuid()
                    +"----status="+status);
            // success is true only for GATT_SUCCESS; writes to other descriptors are logged and
            // not reported.
            if (CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                LogUtil.d(TAG, "Descriptor write is " + (status == BluetoothGatt.GATT_SUCCESS));
                boolean succeed = (status == BluetoothGatt.GATT_SUCCESS);
                if(mDescriptorWroteListener != null) {
                    mDescriptorWroteListener.onWrote(succeed);
                }
            } else {
                LogUtil.w(TAG, "receive other Descriptor wrote");
            }
        }

    private void onDataReceive(byte[] b) {
        LogUtil.d(TAG, "---onDataReceive---data="+ByteUtil.byteArrToHexString(b," "));
        // Frames shorter than 7 bytes are dropped without a log; longer ones must start with 0xAA
        // 0x55, else they are logged and dropped.
        if (b.length >= 7) {
            if ((b[0] & 0xff) == 0xAA && (b[1] & 0xff) == 0x55) {
                if (mCharacteristicDataListener != null){
                    mCharacteristicDataListener.onReceived(b);
                }
            } else {
                LogUtil.d(TAG, "receive data ,process PRO IS ERROR");
            }
        }
    }

    /**
     * Receives every framed notification that passes the header check, whatever command it
     * answers.
     */
    public interface OnCharacteristicDataListener{
        void onReceived(byte[] data);
    }

    /**
     * Called with the TX characteristic on success and with null on disconnect, error status,
     * failed discovery start or a missing TX characteristic.
     */
    public interface OnConnectedListener{
        void onConnected(BluetoothGattCharacteristic bluetoothGattCharacteristic);
    }

    public interface OnDescriptorWroteListener{
        void onWrote(boolean succeed);
    }

    public interface OnCharacteristicWroteListener{
        void onWrote(boolean succeed);
    }

    public interface OnDisconnectListener{
        void onDisconnect(BluetoothGatt bluetoothGatt);
    }
}
