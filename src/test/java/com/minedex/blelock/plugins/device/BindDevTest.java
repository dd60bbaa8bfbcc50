/*
 * Drives adding a lock from home's toolbar and joining a lock from a scanned share code, with
 * StandInLock devices advertising. The home helper logs in with the given devices, restarts the
 * app and starts MainActivity, and it sets the user and home fields that menu and the tests use.
 * bindPopup and submit work the bind dialog on the add-lock page. scanShareCode writes a QR
 * picture where the scan page's camera request expects its photo, then delivers the camera result.
 * Checks cover the scan list filter, popup validation, admin binding, joining with an owner's pin,
 * repeated scans and failed scans.
 */
package com.minedex.blelock.plugins.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.device.view.ScanBindActivity;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** Adding a lock from a scan, and joining a shared lock from its QR code. */
public class BindDevTest extends AppTest {
    /**
     * NEW is never in the user's list, while OWNED is the address given to home as an existing
     * lock.
     */
    private static final String NEW = "11:22:33:44:55:88";
    private static final String OWNED = "11:22:33:44:55:66";
    private User user;
    private MainActivity home;

    private void home(Device... devices) throws Exception {
        user = loggedIn("alice01", "abc123", devices);
        // The restart makes MainActivity load the user and locks from storage, as on a real start.
        restartApp();
        home = startMain().get();
    }

    private Activity menu(int action) {
        ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(action, 0);
        // Runs the toolbar menu action and returns the activity it started.
        return followStarted(home);
    }

    /** Taps the only listed lock on the add-lock page; returns the bind popup. */
    private static AlertDialog bindPopup(Activity page) {
        ListView list = (ListView) page.findViewById(R.id.device_list);
        // Clicks a row view built by the adapter, since the list may not have laid out its
        // children.
        list.getAdapter().getView(0, null, list).performClick();
        // Waits for a dialog that has submit_btn, so an unrelated dialog is not mistaken for the
        // bind popup.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_btn) != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void submit(AlertDialog popup, String name, String password) {
        ((EditText) popup.findViewById(R.id.nickname_et)).setText(name);
        ((EditText) popup.findViewById(R.id.password_1_et)).setText(password);
        popup.findViewById(R.id.submit_btn).performClick();
        idle();
    }

    @Test
    public void scanResultFromABluetoothThreadReachesTheListOnItsOwnThread() throws Exception {
        StandInLock lock = new StandInLock(NEW);
        StandInLock other = new StandInLock("11:22:33:44:55:99");
        home();
        Activity page = menu(R.id.action_add);
        other.advertise(-60);
        // The advert arrives from a thread other than the UI thread, so the result must be handed
        // back to the list's own thread.
        Thread radio = new Thread(() -> lock.advertise(-55));
        radio.start();
        radio.join();
        // the list lays out before the UI thread runs again
        ListView list = (ListView) page.findViewById(R.id.device_list);
        // Forcing a layout before idling checks that the list stays consistent with an adapter
        // change it has not yet been told of.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void newLockBindsAsAdminAndAppearsOnHome() throws Exception {
        StandInLock owned = new StandInLock(OWNED);
        StandInLock lock = new StandInLock(NEW);
        home(new Device("Front door", OWNED));
        Activity page = menu(R.id.action_add);
        owned.advertise(-40);
        lock.advertise(-55);
        ListView list = (ListView) page.findViewById(R.id.device_list);
        // The owned lock is left out, so only NEW is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(NEW, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        // The signal is shown as the RSSI followed by db, with a leading space.
        assertEquals(" -55db", ((TextView) row.findViewById(R.id.device_signal)).getText().toString());

        AlertDialog popup = bindPopup(page);
        // An empty name gives the input_name toast, and "123" gives password_check_length. Only
        // the six-digit pin goes on to the lock.
        submit(popup, "", "654321");
        assertEquals(page.getString(R.string.input_name), toast());
        submit(popup, "Gate", "123");
        assertEquals(page.getString(R.string.password_check_length), toast());
        submit(popup, "Gate", "654321");
        // Waits until the lock holds the user as admin and Store has the new lock.
        idleUntil(() -> lock.getRole(user.getId()) == StandInLock.ROLE_ADMIN && Store.self().getDevice(NEW) != null);
        assertTrue(lock.hasPin("654321"));
        Device saved = DeviceController.getDeviceList(user.getId()).get(1);
        // The new lock is the second database row, saved with nickname, role 1 and the chosen pin.
        assertEquals("Gate 1 654321", saved.getNickName() + " " + saved.getUserRole() + " " + saved.getPassword());
        idleFor(4000);
        // After 4000 ms the add page has finished, and home lists both locks.
        assertTrue(page.isFinishing());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.device_list)).getAdapter().getItemCount());
    }

    /** A lock another admin owns (pin 112233), and home without locks. */
    private StandInLock ownedLock() throws Exception {
        StandInLock lock = new StandInLock(NEW);
        // User 999 as admin with pin 112233 means the test user can only join, not bind.
        lock.addUser(999, StandInLock.ROLE_ADMIN);
        lock.setPin("112233");
        home();
        return lock;
    }

    @Test
    public void ownedLockAddsTheUserWithItsPassword() throws Exception {
        StandInLock lock = ownedLock();
        Activity page = menu(R.id.action_add);
        lock.advertise(-55);
        AlertDialog popup = bindPopup(page);
        submit(popup, "Gate", "000000");
        // A wrong pin is reported by a toast, and the password field is then emptied.
        idleUntil(() -> page.getString(R.string.password_wrong).equals(toast()));
        assertEquals("", ((EditText) popup.findViewById(R.id.password_1_et)).getText().toString());
        submit(popup, "Gate", "112233");
        idleUntil(() -> Store.self().getDevice(NEW) != null);
        // Joining adds the user on the lock as ROLE_USER, keeps the owner's pin, and saves role 2
        // in the database.
        assertEquals(StandInLock.ROLE_USER, lock.getRole(user.getId()));
        assertTrue(lock.hasPin("112233"));
        assertEquals(2, DeviceController.getDeviceList(user.getId()).get(0).getUserRole());
    }

    /** Scans a photo of the share code from home's menu; returns the scan page once it finishes. */
    private Activity scanShareCode(String text) throws Exception {
        Activity scan = menu(R.id.action_scan_code);
        // The scan page asks the camera for a photo and gives an EXTRA_OUTPUT uri to write it to.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Dark modules are painted opaque black and all others opaque white, so the
                // decoder sees a clean code.
                picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered only after the PNG is written, so the page reads the file that
        // now exists.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(scan::isFinishing);
        return scan;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedShareCodeJoinsTheLock() throws Exception {
        StandInLock lock = ownedLock();
        // The share code holds address, name and pin on separate lines.
        Activity scan = scanShareCode(NEW + "\nGate\n112233");
        assertEquals(scan.getString(R.string.scan_bind_success), toast());
        assertEquals(StandInLock.ROLE_USER, lock.getRole(user.getId()));
        assertEquals("Gate", DeviceController.getDeviceList(user.getId()).get(0).getNickName());
        assertEquals("Gate", Store.self().getDevice(NEW).getRightName());
        // Scanning the same code again joins through the lock the user holds, not a second row.
        scanShareCode(NEW + "\nGate\n112233");
        // The repeated scan still leaves a single database row for the lock.
        assertEquals(1, DeviceController.getDeviceList(user.getId()).size());
    }

    @Test
    public void cancelledOrUnreadableScanFails() {
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK};
        int[] errors = {R.string.scan_cancelled, R.string.scan_unreadable};
        for (int i = 0; i < 2; i++) {
            Activity scan = Robolectric.buildActivity(ScanBindActivity.class).setup().get();
            // Each pass gets a fresh scan page and answers its camera request: cancelled first,
            // then OK with no photo written.
            shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, results[i], null);
            assertTrue(scan.isFinishing());
            // The toast is scan_cancelled for the cancelled result and scan_unreadable for the
            // result with no photo.
            assertEquals(scan.getString(errors[i]), toast());
        }
    }
}
