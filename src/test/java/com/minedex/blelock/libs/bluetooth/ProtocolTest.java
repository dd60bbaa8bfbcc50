/*
 * Checks the lock protocol against StandInLock. Recorder copies each value the app writes to the
 * GATT characteristic and then passes the callback on. From those copies the tests check frame
 * header, counter, command, length and checksum, an XOR relation between data bytes, and the split
 * of long frames into 20-byte writes. Other tests cover a connection reported before connect() has
 * stored the gatt, and writes that fail until they time out. DataUtil's reply parsers are fed
 * frames built by the reply helper.
 */
package com.minedex.blelock.libs.bluetooth;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.utils.ByteUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lock protocol the BLE jobs rest on: request frames, 20-byte writes and reply parsing. */
public class ProtocolTest extends AppTest {

    /** The app's GATT callback, keeping each write. */
    private static class Recorder extends BluetoothPublish {
        /**
         * Each value is cloned when written, so a reused array cannot change earlier entries.
         */
        final List<byte[]> writes = new ArrayList<>();

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            writes.add(c.getValue().clone());
            // Calling super keeps the app's own write handling running, so each job can move on to
            // its next step.
            super.onCharacteristicWrite(gatt, c, status);
        }
    }

    @Test
    public void framesCarryCounterLengthChecksumAndPinXorAuthAndSplitAt20Bytes() {
        StandInLock lock = new StandInLock("11:22:33:44:55:66");
        Recorder publish = new Recorder();
        // Resetting the shared counter makes it predictable: the first frame carries 00 at byte 2
        // and the open frame 01.
        BLELockController.flowSn = 0;
        // An empty runTask is enough, because only prepareDevice is called.
        byte[] sn = new CommandThread(publish) {
            @Override
            public void runTask() {
            }
        }.prepareDevice(RuntimeEnvironment.getApplication(), lock.getDevice());
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, sn);
        // The frame reads header A6 5A, counter 00, command 02, length 00, then the checksum. The
        // checksum is the byte sum A6+5A+00+02+00 = 0x102, which keeps 02.
        assertEquals("A6 5A 00 02 00 02", ByteUtil.byteArrToHexString(publish.writes.get(0), " "));

        BLELockController.openLock(publish, sn, null);
        byte[] open = publish.writes.get(1);
        // The open frame has counter 01, command 31 and length 08, so data fills bytes 5 to 12 and
        // the checksum sits at byte 13.
        assertEquals("A6 5A 01 31 08 01 02", ByteUtil.byteArrToHexString(Arrays.copyOf(open, 7), " "));
        byte sum = 0;
        byte[] pin = new byte[4];
        // The sum wraps as byte arithmetic over bytes 0 to 12, matching a checksum kept to one
        // byte.
        for (int i = 0; i < 13; i++) {
            sum += open[i];
            if (i < 4) {
                // Each of data bytes 9 to 12 is XORed with data bytes 5 to 8, and the four results
                // must equal the expected value.
                pin[i] = (byte) (open[9 + i] ^ open[5 + i]);
            }
        }
        assertEquals(sum, open[13]);
        assertEquals("00 95 47 81", ByteUtil.byteArrToHexString(pin, " "));
        // The lock's open counter shows that it accepted the frame.
        idleUntil(() -> lock.getOpenCount() == 1);

        BLELockController.bindDevice(publish, "7", sn, null, "123456");
        // The bind frame is 22 bytes long, so it goes out as a 20-byte write followed by a 2-byte
        // write.
        assertEquals(20, publish.writes.get(2).length);
        assertEquals(2, publish.writes.get(3).length);
        // The lock must have stored user 7 as admin with the new pin.
        idleUntil(() -> lock.getRole(7) == StandInLock.ROLE_ADMIN);
        assertTrue(lock.hasPin("123456"));
    }

    @Test
    public void connectionReportedBeforeConnectReturnsUsesTheGivenGatt() {
        StandInLock lock = new StandInLock("11:22:33:44:55:66");
        BluetoothPublish publish = new BluetoothPublish();
        // connect() has not stored the gatt yet when the lock answers
        lock.getDevice().connectGatt(RuntimeEnvironment.getApplication(), false, publish);
        idleUntil(() -> publish.getTxCharacteristic() != null);
    }

    @Test
    public void writesThatKeepFailingAreGivenUpAfterThreeSeconds() throws Exception {
        StandInLock lock = new StandInLock("11:22:33:44:55:66");
        Recorder publish = new Recorder() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // Every write is reported as GATT_FAILURE, whatever actually happened.
                super.onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_FAILURE);
            }
        };
        // The connection itself still succeeds, so only the writes fail.
        assertTrue(new CommandThread(publish) {
            @Override
            public void runTask() {
            }
        }.connect(RuntimeEnvironment.getApplication(), lock.getDevice()));
        boolean[] sent = {true};
        // sendData2Device blocks while it retries, so it runs on its own thread and the test waits
        // up to 5 s for it.
        Thread writer = new Thread(() -> sent[0] = BLELockController.sendData2Device(publish, new byte[]{1}));
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
        // The writer has ended and returned false. sent starts as true, so the false must come
        // from the call.
        assertFalse(sent[0]);
    }

    /**
     * Builds a reply frame: AA 55 header, counter byte left at 0, command at byte 3, length at
     * byte 4 counting the result byte plus data, result at byte 5, data from byte 6, and a final
     * byte left at 0.
     */
    private static byte[] reply(int cmd, int ret, int... data) {
        byte[] r = new byte[7 + data.length];
        r[0] = (byte) 0xAA;
        r[1] = 0x55;
        r[3] = (byte) cmd;
        r[4] = (byte) (1 + data.length);
        r[5] = (byte) ret;
        for (int i = 0; i < data.length; i++) {
            r[6 + i] = (byte) data[i];
        }
        return r;
    }

    @Test
    public void repliesAreReadByCommandResultAndLength() {
        byte[] value = new byte[4];
        // getDevSN accepts only command 0x02 with four data bytes and copies them into value.
        assertTrue(DataUtil.getDevSN(reply(0x02, 0, 1, 2, 3, 4), value));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, value);
        assertFalse(DataUtil.getDevSN(reply(0x01, 0, 1, 2, 3, 4), value));
        // getVersion needs command 0x01 and four data bytes; three data bytes are refused.
        assertTrue(DataUtil.getVersion(reply(0x01, 0, 5, 6, 7, 8), value));
        assertFalse(DataUtil.getVersion(reply(0x01, 0, 5, 6, 7), value));
        // getTime returns the single data byte, or -1 when the result byte is nonzero or the data
        // length is wrong.
        assertEquals(9, DataUtil.getTime(reply(0x35, 0, 9)));
        assertEquals(-1, DataUtil.getTime(reply(0x35, 1)));
        assertEquals(-1, DataUtil.getTime(reply(0x35, 0, 9, 9)));
        for (int role = 0; role <= 3; role++) {
            // Roles 0 to 3 are returned as they are, while role 4 or a failed result gives -1.
            assertEquals(role, DataUtil.getUserRole(reply(0x11, 0, role)));
        }
        assertEquals(-1, DataUtil.getUserRole(reply(0x11, 0, 4)));
        assertEquals(-1, DataUtil.getUserRole(reply(0x11, 1, 1)));

        // checkUnlockResult gives 0 for a successful unlock reply, 2 when the result byte is 1,
        // and -1 for a reply to another command.
        assertEquals(0, DataUtil.checkUnlockResult(reply(0x31, 0)));
        assertEquals(2, DataUtil.checkUnlockResult(reply(0x31, 1)));
        assertEquals(-1, DataUtil.checkUnlockResult(reply(0x02, 0)));
    }
}
