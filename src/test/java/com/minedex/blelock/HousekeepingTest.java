package com.minedex.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;
import com.minedex.blelock.store.controller.RecordController;
import com.minedex.blelock.utils.ByteUtil;

import org.junit.Test;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

import java.util.Date;

/** Work the app does by itself after a start; and the lock pin's BCD packing. */
public class HousekeepingTest extends AppTest {
    private static final String ADDRESS = "11:22:33:44:55:66";
    private static final long DAY = 24L * 3600 * 1000;

    private static void saveRecordOfDaysAgo(int days) throws Exception {
        // The record is saved with the current time. The update then moves every record newer than
        // a day back by days. Earlier calls' records are already older than that, so only the new
        // one moves.
        RecordController.saveRecord(new UnlockRecord(new Device("Front door", ADDRESS), null, 0, 0));
        DbHelper.getDb().update(UnlockRecord.class, WhereBuilder.b("unlockDtm", ">", new Date(
                System.currentTimeMillis() - DAY)), new KeyValue("unlockDtm",
                new Date(System.currentTimeMillis() - days * DAY)));
    }

    @Test
    public void recordsOlderThan180DaysAreDeletedTwoMinutesAfterStart() throws Exception {
        saveRecordOfDaysAgo(181);
        saveRecordOfDaysAgo(179);
        // At 119 s both records are still there, since the cleanup is due at 120 s.
        idleFor(119000);
        assertEquals(2, RecordController.getRecords(ADDRESS, 0, 0).size());
        idleFor(1000);
        // The delete runs on a background thread, so the test waits for it instead of checking at
        // once.
        idleUntil(() -> RecordController.getRecords(ADDRESS, 0, 0).size() == 1);
        Date kept = RecordController.getRecords(ADDRESS, 0, 0).get(0).getUnlockDtm();
        // Only the 179-day record is left.
        assertTrue(kept.getTime() > System.currentTimeMillis() - 180 * DAY);
    }

    @Test
    public void startEnablesBluetooth() {
        // Bluetooth is turned off first, so only the start can turn it back on.
        BluetoothAdapter.getDefaultAdapter().disable();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        startMain();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void bcdPackingIsRightAlignedAndNeverThrows() {
        assertEquals("00954781", ByteUtil.byteArrToHexString(ByteUtil.String2Byte("954781", 4), ""));
        assertEquals("012345", ByteUtil.byteArrToHexString(ByteUtil.String2Byte("12345", 3), ""));
        assertEquals("4567", ByteUtil.byteArrToHexString(ByteUtil.String2Byte("1234567", 2), ""));
        // A non-digit counts by its low four bits: 'A' is 0x41, so "A1" packs to 0x11.
        assertEquals("11", ByteUtil.byteArrToHexString(ByteUtil.String2Byte("A1", 1), ""));
        assertEquals("0000", ByteUtil.byteArrToHexString(ByteUtil.String2Byte(null, 2), ""));
        // A negative length gives an empty array instead of throwing.
        assertEquals(0, ByteUtil.String2Byte("12", -1).length);
    }
}
