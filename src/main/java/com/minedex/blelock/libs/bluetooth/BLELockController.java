/*
 * Builds command frames for a Bluetooth LE lock and sends them over the GATT connection held by a
 * BluetoothPublish. Each command method picks a command byte and an optional body. It then calls
 * SendMessageToRemoteApi (auth bytes plus encrypted PIN) or SendMessageToRemoteApiNoPin (auth
 * bytes only), or builds a bare six-byte frame itself. Every path ends in SendMessageToRemote,
 * which cuts the frame into chunks of at most MTU_PAYLOAD_SIZE_LIMIT bytes and passes each chunk
 * to sendData2Device. sendData2Device blocks the calling thread for up to three seconds per chunk,
 * polling flags on the BluetoothPublish. The static flowSn counter is shared by all frame builders
 * and moves on by one for each frame.
 */
package com.minedex.blelock.libs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.minedex.blelock.utils.ByteUtil;
import com.minedex.debug.LogUtil;

public final class BLELockController {
    private static final String TAG = "cwf";
    public static final int MTU_SIZE_EXPECT = 300;

    /**
     * Chunk size used by SendMessageToRemote. It is not final, so changing it changes how every
     * later frame is split.
     */
    public static int MTU_PAYLOAD_SIZE_LIMIT = 20;

    public static final int DEVICE_SN_SIZE = 4;
    public static final int DEVICE_APPID_SIZE = 4;
    public static final int DEVICE_AUTH_SIZE = 4;
    public static final int DEVICE_PIN_SIZE = 4;
    /**
     * Shared frame sequence counter. Each builder writes its low 8 bits into byte 2 and then
     * increments it, so the byte wraps: 255 gives 0xFF, and the next frame (256) gives 0x00.
     */
    public static int flowSn = 0;


    ////////  ===========sproto native command define
    public static final byte APP_CMD_SHAREHAND = (byte) 0x00;
    public static final byte APP_CMD_DEVICE_VERSION_INFO = (byte) 0x01;
    public static final byte APP_CMD_INQUIRY_DEVICE_SN = (byte) 0x02;
    public static final byte APP_CMD_SYSTEM_LOG_PRINTF = (byte) 0x1f;
    public static final byte APP_CMD_ENCRPTY_AUTH_START = (byte) 0x10;
    public static final byte APP_CMD_ENCRPTY_PIN_START = (byte) 0x20;
    public static final byte APP_CMD_ENCRPTY_AUTH_PIN_START = (byte) 0x30;
    public static final byte APP_CMD_FACTORY_START = (byte) 0xa0;
    public static final byte APP_CMD_INQUIRY_IDENTITY = (byte) 0x11;
    public static final byte APP_CMD_INQUIRY_RELAY = (byte) 0x33;
    public static final byte APP_CMD_INQUIRY_TIME = (byte) 0x35;

    public static final byte APP_CMD_CLOSE = (byte) 0x32;
    public static final byte APP_CMD_OPEN = (byte) 0x31;

    /**
     * Has the same value as APP_CMD_INQUIRY_DEVICE_SN, so the two names produce identical frames.
     */
    public static final byte APP_CMD_INQUIRY_SESSION_ID_DEVICE_SN = (byte) 0x02;
    public static final byte APP_CMD_SYSTEM_RESTORY = (byte) 0x36;
    public static final byte APP_CMD_SYSTEM_REBOOT = (byte) 0x37;
    public static final byte APP_CMD_SET_TIME = (byte) 0x34;

    ///add features for manager bind/unbind
    public static final byte APP_CMD_USER_BIND_DEV = (byte) 0x38;
    public static final byte APP_CMD_USER_UNBIND_DEV = (byte) 0x39;


    ///========sproto native command define


    /**
     * 连接指定设备
     *
     * @param context  Context
     * @param device   BluetoothDevice
     * @param callback BluetoothGattCallback
     * @return 连接的BluetoothGatt, 设备为空时返回null
     */
    public static BluetoothGatt connect(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        BluetoothGatt gatt;
        if (device == null) {
            LogUtil.e(TAG, "Device not found.  Unable to connect.");
            gatt = null;
        } else {
            Log.d(TAG, "Trying to create a new connection.");
            // With autoConnect false this makes a direct connection attempt, and connection state
            // changes arrive on callback rather than in the return value.
            gatt = device.connectGatt(context, false, callback);
        }
        return gatt;
    }

    public static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.e(TAG, "---enableNotification----gatt=" + gatt + "---characteristic=" + characteristic);
        Log.i(TAG, "geyun write CCC    +");

        // Both steps are needed: setCharacteristicNotification only routes notifications locally,
        // and the Client Characteristic Configuration write asks the peripheral to send them. The
        // characteristic must carry that descriptor, otherwise clientConfig is null.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(
                BluetoothPublish.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(clientConfig);

        Log.i(TAG, "geyun write CCC   -");

    }




    /**
     * 发送SN码指令
     *
     * @param publish 蓝牙服务
     */
    public static void requestSN(BluetoothPublish publish) {
        // Bare six-byte frame with no auth and no PIN: two fixed leading bytes, sequence byte,
        // command, a length byte of 0, and a checksum over the first 5 bytes.
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0xA6;
        sendData[1] = (byte) 0x5A;
        sendData[2] = (byte) (flowSn++);
        sendData[3] = (byte) (APP_CMD_INQUIRY_DEVICE_SN & 0xff);
        sendData[4] = (byte) 0x00;
        sendData[5] = EncryptUtil.cks_gen(sendData, 5);
        Log.d(TAG, "---postRequestSN-------byte2String=" + ByteUtil.byteArrToHexString(sendData, " "));
        SendMessageToRemote(publish, sendData);
    }

    /**
     * 关闭ble连接
     */
    public static boolean disconnectDevice(BluetoothPublish publish) {

        BluetoothGatt bluetoothGatt = publish.getBluetoothGatt();
        LogUtil.d(TAG, "-----waiting---disconnectDevice---bluetoothGatt=" + bluetoothGatt);

        if (null != bluetoothGatt) {
            try {
                bluetoothGatt.disconnect();
                LogUtil.i(TAG, "-----disconnectDevice---do---disconnect---bluetoothGatt=" + bluetoothGatt);


            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "-----disconnectDevice-----Exception=" + e.getMessage());
            }
        }

        // Returns true even when there is no GATT or disconnect throws; exceptions are only
        // logged.
        return true;
    }


    /**
     * 开锁
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean openLock(BluetoothPublish publish, byte[] dev_sn, String spin) {
        // The true result only means the frame was handed to the sender. Write success is reported
        // through publish.notifyCharacteristicWrote instead.
        SendMessageToRemoteApi(publish, APP_CMD_OPEN, null, (byte) 0, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * 远程重启
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean rebootLock(BluetoothPublish publish, byte[] dev_sn, String spin) {
        SendMessageToRemoteApi(publish, APP_CMD_SYSTEM_REBOOT, null, (byte) 0, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * 远程恢复出厂设置
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean resetLock(BluetoothPublish publish, byte[] dev_sn, String spin) {
        SendMessageToRemoteApi(publish, APP_CMD_SYSTEM_RESTORY, null, (byte) 0, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * 获取开锁的时间
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean getUnlockTime(BluetoothPublish publish, byte[] dev_sn, String spin) {
        SendMessageToRemoteApi(publish, APP_CMD_INQUIRY_TIME, null, (byte) 0, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * 设置开锁时长
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean setUnlockTime(BluetoothPublish publish, byte[] dev_sn, String spin, int newTime) {
        // Only the low 8 bits of newTime are sent, so 300 is sent as 44 and a negative value wraps
        // in the same way.
        byte[] body = {(byte) newTime};
        SendMessageToRemoteApi(publish, APP_CMD_SET_TIME, body, (byte) 1, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * 获取用户的角色信息
     *
     * @param publish 蓝牙服务
     * @param dev_sn  设备码
     * @param userId  用户id
     */
    public static boolean getUserRole(BluetoothPublish publish, byte[] dev_sn, String userId) {

        byte[] id = ByteUtil.String2Byte(userId, DEVICE_APPID_SIZE);

        LogUtil.d(TAG, "---getUserRole---ID:" + ByteUtil.byteArrToHexString(id, " "));

        // Uses the no-PIN frame, so the device gets only the auth bytes and the 4-byte user id: 4
        // + 10 = 14 bytes in total, with a length byte of 8.
        SendMessageToRemoteApiNoPin(publish, APP_CMD_INQUIRY_IDENTITY, id, (byte) DEVICE_APPID_SIZE, dev_sn);

        return true;
    }

    /**
     * 获取设备的过程版本号
     *
     * @param publish 蓝牙服务
     */
    public static boolean getDeviceVersion(BluetoothPublish publish) {
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0xA6;
        sendData[1] = (byte) 0x5A;
        sendData[2] = (byte) (flowSn++);
        sendData[3] = (byte) (APP_CMD_DEVICE_VERSION_INFO & 0xff);
        sendData[4] = (byte) 0x00;
        sendData[5] = EncryptUtil.cks_gen(sendData, 5);
        SendMessageToRemote(publish, sendData);
        return true;
    }


    /**
     * 绑定设备到蓝牙app上
     *
     * @param publish   蓝牙服务
     * @param userId    用户id
     * @param dev_sn    设备码
     * @param oldSpin   旧的手机识别码
     * @param newSpin   设置新的手机识别码
     */
    public static boolean bindDevice(BluetoothPublish publish, String userId, byte[] dev_sn, String oldSpin, String newSpin) {
        byte[] id = ByteUtil.String2Byte(userId, DEVICE_APPID_SIZE);
        byte[] npin = ByteUtil.String2Byte(newSpin, DEVICE_PIN_SIZE);
        // The body is the 4-byte user id followed by the 4-byte new PIN, which is why 8 is passed
        // as body_len below. The old PIN is the one encrypted into the frame header.
        byte[] data = ByteUtil.getMergeBytes(id, DEVICE_APPID_SIZE, npin, DEVICE_PIN_SIZE);

        LogUtil.d(TAG, "---bindDevice---ID:" + ByteUtil.byteArrToHexString(id, " "));

        SendMessageToRemoteApi(publish, APP_CMD_USER_BIND_DEV, data, (byte) 8, dev_sn, toRealPin(oldSpin));
        return true;
    }

    /**
     * 从蓝牙app上解绑设备
     *
     * @param publish 蓝牙服务
     * @param userId  用户id
     * @param dev_sn  设备码
     * @param spin    手机识别码
     */
    public static boolean unbindDevice(BluetoothPublish publish, String userId, byte[] dev_sn, String spin) {
        byte[] id = ByteUtil.String2Byte(userId, DEVICE_APPID_SIZE);
        LogUtil.d(TAG, "---bindDevice---ID:" + ByteUtil.byteArrToHexString(id, " "));
        SendMessageToRemoteApi(publish, APP_CMD_USER_UNBIND_DEV, id, (byte) DEVICE_APPID_SIZE, dev_sn, toRealPin(spin));
        return true;
    }

    /**
     * A null or empty pin falls back to the built-in default string. Either way the result is cut
     * or padded by ByteUtil.String2Byte to DEVICE_PIN_SIZE bytes.
     */
    private static byte[] toRealPin(String pin) {
        String realPin = "954781";       //defaut to encrypt
        if (pin != null && pin.length() != 0)
            realPin = pin;
        return ByteUtil.String2Byte(realPin, DEVICE_PIN_SIZE);
    }

    /**
     * Frame layout: two fixed leading bytes, sequence, command, length (body_len + 8), 4 auth
     * bytes, 4 encrypted PIN bytes, body, and a checksum, for body_len + 14 bytes in total. For
     * example, setUnlockTime with one body byte gives 15 bytes, with a length byte of 9 and the
     * checksum at index 14 computed over indexes 0 to 13.
     */
    public static void SendMessageToRemoteApi(BluetoothPublish publish, byte command, byte[] body, byte body_len, byte[] dev_sn, byte[] realPin) {
        byte[] auth = new byte[DEVICE_AUTH_SIZE];
        byte[] randnum = new byte[2];
        byte[] mEncryPin = new byte[DEVICE_PIN_SIZE];

        // Read before flowSn is incremented below, so randnum[0] equals the sequence byte written
        // into sendData[2], and randnum[1] is one more.
        randnum[0] = (byte) (flowSn);
        randnum[1] = (byte) (flowSn + 1);

        EncryptUtil.vendor_encrypt_auth_alg(dev_sn, (byte) DEVICE_SN_SIZE, randnum, (byte) 2, auth);
        // The auth bytes come from the device SN and this frame's random pair, and then key the
        // PIN encryption. This order is required because the PIN step reads auth.
        EncryptUtil.vendor_encrypt_pin_alg(realPin, (byte) DEVICE_PIN_SIZE, auth, (byte) DEVICE_AUTH_SIZE, mEncryPin);
        LogUtil.d(TAG, "--SendMessageToRemoteApi--SN:" + ByteUtil.byteArrToHexString(dev_sn, " ") + ", auth:" + ByteUtil.byteArrToHexString(auth, " ") + ", SEC PIN:" + ByteUtil.byteArrToHexString(mEncryPin, " "));

        byte[] sendData = new byte[body_len + 14];

        sendData[0] = (byte) 0xA6;
        sendData[1] = (byte) 0x5A;
        sendData[2] = (byte) (flowSn++);
        sendData[3] = (byte) (command & 0xff);
        sendData[4] = (byte) (body_len + DEVICE_AUTH_SIZE + DEVICE_PIN_SIZE);


        int x;
        for (x = 0; x < DEVICE_AUTH_SIZE; x++)
            sendData[x + 5] = auth[x];

        for (x = 0; x < DEVICE_PIN_SIZE; x++)
            sendData[x + 5 + DEVICE_AUTH_SIZE] = mEncryPin[x];

        // body may be null only when body_len is 0, as in openLock. Otherwise it must hold at
        // least body_len bytes.
        for (int y = 0; y < body_len; y++)
            sendData[y + 5 + DEVICE_AUTH_SIZE + DEVICE_PIN_SIZE] = body[y];

        sendData[5 + DEVICE_AUTH_SIZE + DEVICE_PIN_SIZE + body_len] = EncryptUtil.cks_gen(sendData, 5 + DEVICE_AUTH_SIZE + DEVICE_PIN_SIZE + body_len);
        SendMessageToRemote(publish, sendData);
    }


    //no PIN version
    public static void SendMessageToRemoteApiNoPin(BluetoothPublish publish, byte command, byte[] body, byte body_len, byte[] dev_sn) {
        byte[] auth = new byte[DEVICE_AUTH_SIZE];
        byte[] randnum = new byte[2];

        randnum[0] = (byte) flowSn;
        randnum[1] = (byte) (flowSn + 1);

        EncryptUtil.vendor_encrypt_auth_alg(dev_sn, (byte) DEVICE_SN_SIZE, randnum, (byte) 2, auth);
        LogUtil.d(TAG, "--SendMessageToRemoteApiNoPin--SN:" + ByteUtil.byteArrToHexString(dev_sn, " ") + ", auth:" + ByteUtil.byteArrToHexString(auth, " "));

        byte[] sendData = new byte[body_len + 10];

        sendData[0] = (byte) 0xA6;
        sendData[1] = (byte) 0x5A;
        sendData[2] = (byte) (flowSn++);
        sendData[3] = (byte) (command & 0xff);
        sendData[4] = (byte) (body_len + DEVICE_AUTH_SIZE);


        int x;
        for (x = 0; x < DEVICE_AUTH_SIZE; x++)
            sendData[x + 5] = auth[x];

        for (int y = 0; y < body_len; y++)
            sendData[y + 5 + DEVICE_AUTH_SIZE] = body[y];

        sendData[5 + DEVICE_AUTH_SIZE + body_len] = EncryptUtil.cks_gen(sendData, 5 + DEVICE_AUTH_SIZE + body_len);
        SendMessageToRemote(publish, sendData);
    }


    /**
     * 发送数据,输入数据根据mtu分包,并将最后一包数据作为完成通知
     *
     * @param publish 蓝牙服务
     * @param data    数据
     */
    public static void SendMessageToRemote(BluetoothPublish publish, byte[] data) {
        LogUtil.d(TAG, "----SendMessageToRemote---send data is: " + ByteUtil.byteArrToHexString(data, " "));
        // With no TX characteristic nothing is sent and notifyCharacteristicWrote is not called.
        if (publish.getTxCharacteristic() != null) {
            // Example with the limit at 20 and a 22-byte frame: the first pass copies bytes 0 to
            // 19 and leaves totalCount at 2, and the second pass copies bytes 20 and 21 and ends
            // the loop.
            int totalCount = data.length;
            int sendCount = 0;
            boolean result = false;
            do {
                byte[] realData;
                if (totalCount <= MTU_PAYLOAD_SIZE_LIMIT) {
                    realData = new byte[totalCount];
                    System.arraycopy(data, sendCount * MTU_PAYLOAD_SIZE_LIMIT, realData, 0, totalCount);
                    totalCount = 0;
                } else {
                    realData = new byte[MTU_PAYLOAD_SIZE_LIMIT];
                    System.arraycopy(data, sendCount * MTU_PAYLOAD_SIZE_LIMIT, realData, 0, MTU_PAYLOAD_SIZE_LIMIT);
                    totalCount -= MTU_PAYLOAD_SIZE_LIMIT;
                }
                sendCount++;
                // A failed chunk stops the loop, so the remaining chunks are not sent, and the
                // notification below carries that false result.
                result = sendData2Device(publish, realData);
            } while (result && totalCount != 0);

            //仅通知最后一包
            publish.notifyCharacteristicWrote(result);
        }
    }

    /**
     * 底层发送数据,等待写入回调并处理失败重试
     *
     * @param publish  蓝牙服务
     * @param realData 真实数据
     */
    public static boolean sendData2Device(BluetoothPublish publish, byte[] realData) {
        // Blocks the caller with 10 ms sleeps. It returns true only once a write callback has
        // cleared waitWriteCall and writeCharacterError is false, all within 3000 ms of the first
        // attempt.
        boolean result = false;
        LogUtil.d(TAG, "--sendData2Device---send data is: " + ByteUtil.byteArrToHexString(realData, " "));

        long start = System.currentTimeMillis();
        // Both flags start set so the loop runs at least once. The write callback on
        // BluetoothPublish is what clears them.
        publish.writeCharacterError = true;
        publish.waitWriteCall = true;

        retry:
        while (publish.writeCharacterError && System.currentTimeMillis() - start <= 3000) {
            LogUtil.e(TAG, "sendData2Device-----start-----waiting--00000--waitWriteCall=" + publish.waitWriteCall);

            BluetoothGattCharacteristic characteristic = publish.getRXCharacteristic();
            if (characteristic == null) {
                // Without an RX characteristic the method gives up at once and returns false.
                return result;
            }
            characteristic.setValue(realData);
            // armed again for each try, so a failed write waits for its own callback
            publish.waitWriteCall = true;
            publish.mBluetoothGatt.writeCharacteristic(characteristic);
            LogUtil.e(TAG, "sendData2Device-----start-----waiting--11111--waitWriteCall=" + publish.waitWriteCall);

            // wait for the write callback, giving up 3 seconds after the first attempt
            do {
                // When the callback arrives, this jumps to the outer condition, which either exits
                // with success or rewrites after an error.
                if (!publish.waitWriteCall)
                    continue retry;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (System.currentTimeMillis() - start <= 3000);

            // Reached when no callback arrives before the deadline, and the chunk counts as
            // failed.
            LogUtil.e(TAG, "GKI get buffer error close the BT and exit");
            return result;
        }

        // The outer loop also ends if its deadline passes right after an error callback; in that
        // case writeCharacterError is still true and this returns false.
        result = !publish.writeCharacterError;
        return result;
    }
}
