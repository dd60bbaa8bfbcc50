/*
 * Drives MainActivity's home screen under Robolectric against StandInLock, checking how scans
 * order and mark the user's locks, how BLEManager hands scanning from one scanner to the next, and
 * how quick unlock and tapping a list item record each try through RecordController. Unlock tests
 * build their state with home(role): it saves a device with a stored password for a logged-in
 * user, adds that user to the lock with a matching PIN, restarts the app, starts MainActivity and
 * idles 4100 ms after the lock advertises. Assertions then read the saved records, the lock's open
 * count and the device store.
 */
package com.minedex.blelock.plugins.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.home.view.OwnDevAdapter;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.store.controller.RecordController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home list and quick unlock against the stand-in lock. */
public class HomeTest extends AppTest {
    /**
     * ADDRESS and OTHER differ only in their last byte; unlock tests use ADDRESS, while the scan
     * test uses both to tell two locks apart in the sorted list.
     */
    private static final String ADDRESS = "11:22:33:44:55:66";
    private static final String OTHER = "11:22:33:44:55:77";
    /**
     * Set by home() and read by assertions after it; both stay null in tests that never call
     * home().
     */
    private User user;
    private StandInLock lock;

    /** Home after a scan found the user's lock (password 123456), which knows the user as role. */
    private MainActivity home(int role) throws Exception {
        lock = new StandInLock(ADDRESS);
        Device device = new Device("Front door", ADDRESS);
        device.setPassword("123456");
        user = loggedIn("alice01", "abc123", device);
        // The lock's PIN matches the saved device password, so an unlock with the stored password
        // succeeds until a test changes one of them.
        lock.setPin("123456");
        lock.addUser(user.getId(), role);
        restartApp();
        MainActivity activity = startMain().get();
        // The lock advertises only once the activity is running, at RSSI -50, and the 4100 ms idle
        // gives the home scan time to hear it before the method returns.
        lock.advertise(-50);
        idleFor(4100);
        return activity;
    }

    /** Waits for the count-th unlock record; the newest comes first. */
    private static List<UnlockRecord> records(int count) {
        // Checks for null before size, since there may be no list before the first record; it
        // waits for exactly count records, so each caller must pass the total number of tries made
        // so far (1, 2, then 3 in the reset test).
        idleUntil(() -> RecordController.getRecords(ADDRESS, 0, 0) != null
                && RecordController.getRecords(ADDRESS, 0, 0).size() == count);
        return RecordController.getRecords(ADDRESS, 0, 0);
    }

    /**
     * Waits until the newest alert dialog is a different object from previous; pass null for a
     * test's first dialog, or the last dialog seen so a reopened prompt is not taken for the old
     * one.
     */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scanSortsOnlineLocksBySignalAndPullRescans() throws Exception {
        StandInLock near = new StandInLock(OTHER);
        StandInLock far = new StandInLock(ADDRESS);
        // Far is saved first, so before any scan it leads the list.
        loggedIn("alice01", "abc123", new Device("Far", ADDRESS), new Device("Near", OTHER));
        restartApp();
        MainActivity activity = startMain().get();
        OwnDevAdapter adapter = (OwnDevAdapter) ((RecyclerView) activity.findViewById(R.id.device_list)).getAdapter();
        List<Device> list = adapter.getDataList();
        assertEquals(ADDRESS, list.get(0).getUniqueId());
        // -40 is stronger than -80, so after the scan the near lock moves to the top and becomes
        // the selected item, and the far one is online too.
        far.advertise(-80);
        near.advertise(-40);
        idleFor(4100);
        assertEquals(OTHER, list.get(0).getUniqueId());
        assertTrue(list.get(1).isOnline());
        assertSame(list.get(0), adapter.getSelected());

        // The pull gesture is reproduced by reading MaterialRefreshLayout's private
        // mRefreshListener by reflection and calling its onRefresh directly.
        Object refresh = activity.findViewById(R.id.swipe_container);
        Field pull = MaterialRefreshLayout.class.getDeclaredField("mRefreshListener");
        pull.setAccessible(true);
        ((MaterialRefreshListener) pull.get(refresh)).onRefresh((MaterialRefreshLayout) refresh);
        // In the rescan only the far lock advertises, now at -60: it moves back to the top and the
        // silent lock, second now, is no longer online.
        far.advertise(-60);
        idleFor(4100);
        assertEquals(ADDRESS, list.get(0).getUniqueId());
        assertFalse(list.get(1).isOnline());
    }

    @Test
    public void aScanStartedByAnotherScannerEndsTheRunningOne() {
        List<String> finished = new ArrayList<>();
        BLEManager.BleScanner first = scanner("first", finished);
        BLEManager.BleScanner second = scanner("second", finished);
        // first starts a 1000 ms scan and second a 4000 ms one while first is still running; after
        // 1100 ms only first has reported onFinish, and second's callback is the only one
        // registered on the adapter.
        BLEManager.self().startScan(first, 1000);
        BLEManager.self().startScan(second, 4000);
        idleFor(1100);
        assertEquals(Arrays.asList("first"), finished);
        assertEquals(Collections.singleton(second),
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
    }

    private static BLEManager.BleScanner scanner(String name, List<String> finished) {
        // The callback ignores each scan hit and only appends name on onFinish, so the order of
        // finished shows which scans ended.
        return new BLEManager.BleScanner(new BLEManager.BleScanner.Callback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            }

            @Override
            public void onFinish(List<BluetoothDevice> deviceList) {
                finished.add(name);
            }
        });
    }

    @Test
    public void quickUnlockOpensTheLockAndSavesARecord() throws Exception {
        MainActivity activity = home(StandInLock.ROLE_ADMIN);
        // Result 0 on the newest record and a single open on the lock show the stored password
        // worked on the first try.
        click(activity, R.id.unlock_btn);
        assertEquals(0, records(1).get(0).getResult());
        assertEquals(1, lock.getOpenCount());
    }

    @Test
    public void wrongPasswordAsksAgainAndResetLockOffersRemoval() throws Exception {
        MainActivity activity = home(StandInLock.ROLE_ADMIN);
        // The lock's PIN no longer matches the saved password, so tapping the list item's content
        // panel fails and a password dialog appears.
        lock.setPin("654321");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.device_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentPanel).performClick();
        AlertDialog dialog = dialogAfter(null);
        // The failed try is recorded with error code 2 before the dialog is answered.
        assertEquals(2, records(1).get(0).getErrorCode());
        ((EditText) dialog.findViewById(R.id.password_1_et)).setText("654321");
        // Retrying with the lock's PIN gives a second record with error code 0, opens the lock
        // once and replaces the password saved for the user's device with the entered one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, records(2).get(0).getErrorCode());
        assertEquals(1, lock.getOpenCount());
        assertEquals("654321", DeviceController.getDeviceList(user.getId()).get(0).getPassword());

        // After a factory reset the quick unlock makes a third record with error code 4 and a
        // dialog showing message_had_reset; confirming it removes the device from Store's list and
        // from the user's saved devices.
        lock.factoryReset();
        click(activity, R.id.unlock_btn);
        dialog = dialogAfter(dialog);
        assertEquals(4, records(3).get(0).getErrorCode());
        assertEquals(activity.getString(R.string.message_had_reset), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Store.self().getDeviceList().isEmpty());
        assertTrue(DeviceController.getDeviceList(user.getId()).isEmpty());
    }

    @Test
    public void wrongPasswordIsResetOnlyForANonUser() throws Exception {
        // As a ROLE_USER member the wrong PIN gives error code 2, as for an admin; once the lock
        // is reset and has only a different user id as admin, the same PIN gives error code 4, the
        // code seen after a reset in the previous test.
        MainActivity activity = home(StandInLock.ROLE_USER);
        lock.setPin("654321");
        click(activity, R.id.unlock_btn);
        assertEquals(2, records(1).get(0).getErrorCode());
        lock.factoryReset();
        lock.addUser(999, StandInLock.ROLE_ADMIN);
        lock.setPin("654321");
        click(activity, R.id.unlock_btn);
        assertEquals(4, records(2).get(0).getErrorCode());
    }

    @Test
    public void noLockInRangeFailsAfterTwoTries() throws Exception {
        MainActivity activity = home(StandInLock.ROLE_ADMIN);
        // With the lock out of range the unlock fails with result 1 and error code 1, after two
        // GATT connections were opened on the lock's device.
        lock.setInRange(false);
        click(activity, R.id.unlock_btn);
        UnlockRecord failed = records(1).get(0);
        assertEquals("1 1", failed.getResult() + " " + failed.getErrorCode());
        assertEquals(2, shadowOf(lock.getDevice()).getBluetoothGatts().size());
    }
}
