/*
 * Tests the lock settings page and the dialogs and pages it opens, against StandInLock.
 * openSettings must run first: it saves a lock with a pin and role, gives StandInLock the same pin
 * and user, restarts, and opens settings from the home row. It also sets the lock, user and main
 * fields that the other helpers use. device() reads Store's in-memory copy and saved() reads the
 * database row, so the tests can check both after each action. Text helpers read pages and the
 * latest dialog, and assertRemoved checks the return to home.
 */
package com.minedex.blelock.plugins.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.device.view.PasswordFragment;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.store.controller.RecordController;
import com.minedex.widget.IconEditTextLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock settings page and the pages it opens, against the stand-in lock. */
public class DevSettingTest extends AppTest {
    static final String ADDRESS = "11:22:33:44:55:66";
    static final String PIN = "123456";

    /**
     * Filled by openSettings, and read by assertRemoved and the tests after it returns.
     */
    StandInLock lock;
    User user;
    ActivityController<MainActivity> main;

    /** Home, the row's more icon, the settings page; waits until it has refreshed from the lock. */
    Activity openSettings(int role) throws Exception {
        lock = new StandInLock(ADDRESS);
        Device device = new Device("Front door", ADDRESS);
        device.setPassword(PIN);
        device.setUserRole(role);
        user = loggedIn("alice01", "abc123", device);
        lock.setPin(PIN);
        // The lock holds the same pin and role as the saved device, so commands succeed until a
        // test changes one side.
        lock.addUser(user.getId(), role);
        restartApp();
        main = startMain();
        click(main.get(), R.id.device_more_iv);
        Activity page = followStarted(main.get());
        // The saved version becomes 01020304 only after the page has refreshed from the lock and
        // written to the database, so the wait covers that round trip.
        idleUntil(() -> saved() != null && "01020304".equals(saved().getDeviceVersion()));
        return page;
    }

    static Device device() {
        // Returns null once the lock has left Store's in-memory list.
        return Store.self().getDevice(ADDRESS);
    }

    static Device saved() {
        // Reads the database row for ADDRESS under the current user, or null when there is none.
        return DeviceController.getDeviceList(Store.self().getUser().getId()).stream()
                .filter(d -> ADDRESS.equals(d.getUniqueId())).findFirst().orElse(null);
    }

    /** All texts shown under a view, one a line. */
    static String texts(View view) {
        // Buttons and edit fields are TextViews too, so their text is included. A view that is
        // neither kind adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static String dialogTexts() {
        // Collects the text of whichever dialog was shown last, alert or not.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void confirm() {
        // Presses the positive button of the latest alert dialog, then idles so its work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        // Trims the newline that texts adds after each text.
        return texts(activity.findViewById(id)).trim();
    }

    @Test
    public void settingsPageShowsTheLockAndRefreshesFromIt() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        assertEquals("Front door", text(page, R.id.device_name_tv));
        assertEquals(page.getString(R.string.device_type_m) + page.getString(R.string.device_type),
                text(page, R.id.device_type_tv));
        assertEquals(page.getString(R.string.quan_xian_m) + page.getString(R.string.role_manager),
                text(page, R.id.user_role_tv));
        assertEquals(page.getString(R.string.device_address_m) + ADDRESS, text(page, R.id.device_address_tv));
        assertEquals(page.getString(R.string.device_version_m) + "01020304", text(page, R.id.device_version_tv));
        // The unlock time shown comes from the lock, which reports 5 seconds, and is also saved to
        // the database.
        assertTrue(text(page, R.id.entrance_lock_time).endsWith("5 " + page.getString(R.string.second)));
        assertEquals(5, saved().getUnlockTime());
        for (int id : new int[]{R.id.entrance_lock_time, R.id.entrance_modify_password,
                R.id.entrance_qrcode, R.id.entrance_reset}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        // An admin sees the admin entrances, and the unbind entrance is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.entrance_unbind).getVisibility());
    }

    @Test
    public void unlockTimeFromThePickerGoesToTheLockAndTheDatabase() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_lock_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.picker)).setValue(8);
        confirm();
        idleUntil(() -> saved().getUnlockTime() == 8);
        assertEquals(8, lock.getUnlockTime());
        assertTrue(dialogTexts().contains(page.getString(R.string.set_success)));
        assertTrue(text(page, R.id.entrance_lock_time).endsWith("8 " + page.getString(R.string.second)));
    }

    @Test
    public void rebootCountsOnTheLock() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_reboot);
        confirm();
        idleUntil(() -> dialogTexts().contains(page.getString(R.string.reboot_success)));
        assertEquals(1, lock.getRebootCount());
    }

    /** The lock gone from Store and database, and home shown again without it. */
    void assertRemoved() {
        // Waits for Store to drop the lock, then expects the database row gone as well.
        idleUntil(() -> device() == null);
        assertEquals(null, saved());
        // The page starts MainActivity, and that intent is handed to the existing activity through
        // newIntent so home refreshes.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        main.newIntent(home);
        idle();
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.device_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void resetClearsTheLockAndRemovesIt() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_reset);
        confirm();
        assertRemoved();
        assertEquals(StandInLock.ROLE_NONE, lock.getRole(user.getId()));
        // A successful reset removes the user from the lock and returns its pin to FACTORY_PIN.
        assertTrue(lock.hasPin(StandInLock.FACTORY_PIN));
    }

    @Test
    public void failedResetOffersForceUnbind() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        // Only the lock's pin changes, so the pin the app holds is wrong and the reset fails.
        lock.setPin("654321");
        click(page, R.id.entrance_reset);
        confirm();
        idleUntil(() -> dialogTexts().contains(page.getString(R.string.force_unbind_query)));
        confirm();
        assertRemoved();
        // The force unbind only removes the lock on the app's side, so the lock still holds the
        // user as admin.
        assertEquals(StandInLock.ROLE_ADMIN, lock.getRole(user.getId()));
    }

    @Test
    public void userUnbindsAndTheLockForgetsThem() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_USER);
        for (int id : new int[]{R.id.entrance_lock_time, R.id.entrance_modify_password,
                R.id.entrance_qrcode, R.id.entrance_reset}) {
            // A plain user does not see the admin entrances.
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        click(page, R.id.entrance_unbind);
        confirm();
        assertRemoved();
        assertEquals(StandInLock.ROLE_NONE, lock.getRole(user.getId()));
    }

    @Test
    public void unbindOutOfRangeOffersForceUnbind() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_USER);
        // With the lock out of range the connection fails, and the app offers a force unbind
        // instead.
        lock.setInRange(false);
        click(page, R.id.entrance_unbind);
        confirm();
        idleUntil(() -> dialogTexts().contains(page.getString(R.string.force_unbind_query)));
        confirm();
        assertRemoved();
    }

    void rename(Activity page, String name) {
        // Clicking the name opens the modify dialog, and confirm presses its positive button.
        click(page, R.id.device_name_tv);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modify_et)).setText(name);
        confirm();
    }

    @Test
    public void renameShowsAndSavesTheNewName() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_USER);
        rename(page, "");
        // An empty name is refused with a toast. The valid name then shows on the page, in Store
        // and in the database.
        assertEquals(page.getString(R.string.input_name), toast());
        rename(page, "Back door");
        assertEquals("Back door", text(page, R.id.device_name_tv));
        assertEquals("Back door", device().getRightName());
        assertEquals("Back door", saved().getNickName());
    }

    @Test
    public void rebootReportsWrongPinAndLockOutOfRange() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        // A pin mismatch gives password_wrong, and a lock out of range gives connect_failed.
        // Neither reboot is counted.
        lock.setPin("654321");
        click(page, R.id.entrance_reboot);
        confirm();
        idleUntil(() -> dialogTexts().contains(page.getString(R.string.password_wrong)));
        lock.setInRange(false);
        click(page, R.id.entrance_reboot);
        confirm();
        idleUntil(() -> dialogTexts().contains(page.getString(R.string.connect_failed)));
        assertEquals(0, lock.getRebootCount());
    }

    /** Fills the password page (old, new, new again) and submits; returns the submit button. */
    static ActionProcessButton submit(Activity page, String... passwords) {
        // The three fields are old pin, new pin and new pin again.
        int[] ids = {R.id.modify_password_1_et, R.id.modify_password_2_et, R.id.modify_password_3_et};
        for (int i = 0; i < 3; i++) {
            ((IconEditTextLayout) page.findViewById(ids[i])).setText(passwords[i]);
        }
        click(page, R.id.modify_submit_btn);
        return (ActionProcessButton) page.findViewById(R.id.modify_submit_btn);
    }

    @Test
    public void changedPasswordGoesToTheLockAndTheDevice() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_modify_password);
        ActionProcessButton button = submit(page, PIN, "654321", "654321");
        // Progress 100 marks success, and the new pin must then be on the lock, in Store and in
        // the database.
        idleUntil(() -> button.getProgress() == 100);
        assertTrue(lock.hasPin("654321"));
        assertEquals("654321", device().getPassword());
        assertEquals("654321", saved().getPassword());
        // Tapping the finished button again closes the password page.
        click(page, R.id.modify_submit_btn);
        assertEquals(null, page(page, PasswordFragment.class));
    }

    @Test
    public void passwordTheDatabaseCannotSaveIsNotReportedAsChanged() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        // the database refuses every change to a lock, as a full disk would
        DbHelper.getDb().execNonQuery("CREATE TRIGGER refuse BEFORE UPDATE ON Device BEGIN SELECT RAISE(FAIL, 'full'); END");
        click(page, R.id.entrance_modify_password);
        ActionProcessButton button = submit(page, PIN, "654321", "654321");
        // Waits until the lock has the new pin and the progress has moved off 50. The final value
        // must be -1, not 100.
        idleUntil(() -> lock.hasPin("654321") && button.getProgress() != 50);
        assertEquals(-1, button.getProgress());
    }

    @Test
    public void passwordPageRefusesBadInputAndAWrongLockPin() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_modify_password);
        // An empty new pin, a five-digit pin and two different pins are each refused by a toast
        // before anything is sent.
        submit(page, PIN, "", "654321");
        assertEquals(page.getString(R.string.password_check_empty), toast());
        submit(page, PIN, "65432", "65432");
        assertEquals(page.getString(R.string.password_check_length), toast());
        submit(page, PIN, "654321", "654322");
        assertEquals(page.getString(R.string.password_check_same), toast());
        // An old pin that differs from the stored one is refused with password_wrong.
        submit(page, "111111", "654321", "654321");
        assertEquals(page.getString(R.string.password_wrong), toast());
        // The earlier toast is cleared, so the next password_wrong check can only come from the
        // lock's refusal.
        ShadowToast.reset();
        lock.setPin("222222");
        ActionProcessButton button = submit(page, PIN, "654321", "654321");
        idleUntil(() -> button.getProgress() == -1);
        assertEquals(page.getString(R.string.password_wrong), toast());
        assertTrue(lock.hasPin("222222"));
        // The lock refused the change, so its pin stays the same and the stored password is
        // unchanged.
        assertEquals(PIN, saved().getPassword());
    }

    @Test
    public void recordsListShowsTheLocksSavedTries() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        RecordController.saveRecord(device(), user, 0, 0);
        RecordController.saveRecord(device(), null, 1, 2);
        // The record for another address must not appear, so the list shows exactly this lock's
        // two records.
        RecordController.saveRecord(new Device("Other", "AA:BB:CC:DD:EE:FF"), user, 1, 1);
        click(page, R.id.entrance_unlock_record);
        ListView list = (ListView) page.findViewById(R.id.record_list);
        assertEquals(2, list.getAdapter().getCount());
        String rows = texts(list.getAdapter().getView(0, null, list)) + texts(list.getAdapter().getView(1, null, list));
        assertTrue(rows.contains("alice01\n") && rows.contains(page.getString(R.string.unlock_success)));
        // A record with no user is shown with the unknow text, and status 2 shows as
        // password_wrong.
        assertTrue(rows.contains(page.getString(R.string.unknow)) && rows.contains(page.getString(R.string.password_wrong)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareQrCodeHoldsIdNameAndPassword() throws Exception {
        Activity page = openSettings(StandInLock.ROLE_ADMIN);
        click(page, R.id.entrance_qrcode);
        ImageView image = (ImageView) page.findViewById(R.id.qrcode_iv);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap qr = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The QR code is decoded with ZXing and must hold address, name and pin, one per line, as
        // the scan flow expects.
        assertEquals(ADDRESS + "\nFront door\n" + PIN, new QRCodeReader().decode(qr).getText());
    }
}
