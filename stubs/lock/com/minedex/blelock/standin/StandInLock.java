/*
 * Stand-in for the BLE keypad lock ("Nordic_BLEM822") that the app drives. It is not a rebuilt
 * lock: Robolectric's Bluetooth shadows put it "in range", and it answers the app's frames from its
 * own state (SN, version, unlock time, pin, users and their roles).
 */
package com.minedex.blelock.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.minedex.blelock.utils.ByteUtil;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandInLock {
    public static final String NAME = "Nordic_BLEM822";
    public static final String FACTORY_PIN = "954781";
    public static final int ROLE_NONE = 0;
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_USER = 2;
    public static final int ROLE_GUEST = 3;

    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int STATUS_NOT_FOUND = 133;

    private final BluetoothDevice device;
    private final byte[] sn = {0x12, 0x34, 0x56, 0x78};
    private final byte[] version = {0x01, 0x02, 0x03, 0x04};
    private final Map<String, Integer> users = new HashMap<>();
    private byte[] pin = ByteUtil.String2Byte(FACTORY_PIN, 4);
    private int unlockTime = 5;
    private int openCount;
    private int rebootCount;
    private boolean inRange = true;

    public StandInLock(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Reports the lock to every running LE scan. */
    public void advertise(int rssi) {
        // a copy: a callback may stop its scan (stopLeScan) from onLeScan, as the app's shake unlock does
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // The scan record passed here is always empty, whereas a device seen by a phone's LE
            // scan hands onLeScan its advertising bytes, so code reading data from the record
            // finds nothing.
            callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** Out of range, every connection attempt fails as a phone reports it. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    /** The reset key on the lock: users cleared, factory pin. */
    public synchronized void factoryReset() {
        users.clear();
        pin = ByteUtil.String2Byte(FACTORY_PIN, 4);
    }

    /** A pin change made at the lock itself (or by another admin's phone). */
    public synchronized void setPin(String newPin) {
        pin = ByteUtil.String2Byte(newPin, 4);
    }

    /** A user bound earlier, as the lock remembers it. */
    public synchronized void addUser(long userId, int role) {
        users.put(userKey(ByteUtil.String2Byte(String.valueOf(userId), 4), 0), role);
    }

    public synchronized boolean hasPin(String expected) {
        return Arrays.equals(pin, ByteUtil.String2Byte(expected, 4));
    }

    public synchronized int getRole(long userId) {
        Integer role = users.get(userKey(ByteUtil.String2Byte(String.valueOf(userId), 4), 0));
        return role == null ? ROLE_NONE : role;
    }

    public synchronized int getUnlockTime() {
        return unlockTime;
    }

    public synchronized int getOpenCount() {
        return openCount;
    }

    public synchronized int getRebootCount() {
        return rebootCount;
    }

    private void onNewGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final BluetoothGattCallback appCallback = shadowGatt.getGattCallback();
        if (!inRange) {
            later(() -> appCallback.onConnectionStateChange(gatt, STATUS_NOT_FOUND, BluetoothGatt.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);
        shadowGatt.setGattCallback(new Connection(appCallback, gatt, tx));
        later(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    /** Runs on another thread a few ms later, as a radio answers. */
    private static void later(final Runnable action) {
        new Thread(() -> {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            action.run();
        }).start();
    }

    private static String userKey(byte[] data, int offset) {
        return ByteUtil.byteArrToHexString(Arrays.copyOfRange(data, offset, offset + 4), "");
    }

    /** Handles one whole request frame; returns the reply frame, or null for none. */
    synchronized byte[] handle(byte[] f) {
        int len = f[4] & 0xff;
        byte cks = 0;
        for (int i = 0; i < 5 + len; i++) {
            cks += f[i];
        }
        if ((f[0] & 0xff) != 0xA6 || (f[1] & 0xff) != 0x5A || cks != f[5 + len]) {
            return null;
        }
        byte cmd = f[3];
        switch (cmd) {
            case 0x02:
                return reply(f, 0, sn);
            case 0x01:
                return reply(f, 0, version);
            case 0x11: {
                Integer role = users.get(userKey(f, 9));
                int answer = role != null ? role : (users.isEmpty() ? ROLE_NONE : ROLE_GUEST);
                return reply(f, 0, new byte[]{(byte) answer});
            }
            default:
                break;
        }
        byte[] given = new byte[4];
        for (int i = 0; i < 4; i++) {
            given[i] = (byte) (f[9 + i] ^ f[5 + i]);
        }
        if (!Arrays.equals(given, pin)) {
            return reply(f, 1, new byte[0]);
        }
        int body = 13;
        switch (cmd) {
            case 0x31:
                openCount++;
                break;
            case 0x37:
                rebootCount++;
                break;
            case 0x36:
                users.clear();
                pin = ByteUtil.String2Byte(FACTORY_PIN, 4);
                break;
            case 0x35:
                return reply(f, 0, new byte[]{(byte) unlockTime});
            case 0x34:
                unlockTime = f[body];
                break;
            case 0x38: {
                String user = userKey(f, body);
                if (!users.containsKey(user)) {
                    users.put(user, users.isEmpty() ? ROLE_ADMIN : ROLE_USER);
                }
                pin = Arrays.copyOfRange(f, body + 4, body + 8);
                break;
            }
            case 0x39:
                users.remove(userKey(f, body));
                break;
            default:
                return reply(f, 1, new byte[0]);
        }
        return reply(f, 0, new byte[0]);
    }

    private static byte[] reply(byte[] request, int ret, byte[] data) {
        byte[] r = new byte[7 + data.length];
        r[0] = (byte) 0xAA;
        r[1] = (byte) 0x55;
        r[2] = request[2];
        r[3] = request[3];
        r[4] = (byte) (1 + data.length);
        r[5] = (byte) ret;
        System.arraycopy(data, 0, r, 6, data.length);
        for (int i = 0; i < r.length - 1; i++) {
            r[r.length - 1] += r[i];
        }
        return r;
    }

    /** One GATT connection: the app's callback, with RX writes passed to the lock. */
    private class Connection extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic tx;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Connection(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic tx) {
            this.app = app;
            this.gatt = gatt;
            this.tx = tx;
        }

        /**
         * Only connection state, service discovery, descriptor write, MTU change and
         * characteristic write are passed on. Other callbacks such as onCharacteristicRead or
         * onReadRemoteRssi fall to the empty defaults of BluetoothGattCallback and never reach the
         * app, unlike a phone, where the app's own callback gets them.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (RX.equals(characteristic.getUuid())) {
                receive(characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        /** Writes come split at 20 bytes; a frame is whole at 6 + its length byte. */
        private void receive(byte[] chunk) {
            pending.write(chunk, 0, chunk.length);
            byte[] data = pending.toByteArray();
            if (data.length < 5 || data.length < 6 + (data[4] & 0xff)) {
                return;
            }
            pending.reset();
            final byte[] answer = handle(data);
            if (answer != null) {
                later(() -> {
                    tx.setValue(answer);
                    app.onCharacteristicChanged(gatt, tx);
                });
            }
        }
    }
}
