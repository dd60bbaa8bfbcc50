/*
 * Exercises pages opened by fragment class through PageActivity, under Robolectric with the
 * helpers inherited from AppTest. The open helper turns the start that PageActivity records on the
 * application into a live activity. The device-edit test then renames the lock, sets an avatar and
 * opens the QR page, and checks both the in-memory Store and the database rows that
 * DeviceController reads. The second test drives the progress buttons and timed dialogs of
 * TestFragment with virtual time.
 */
package com.minedex.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.dd.CircularProgressButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.minedex.blelock.base.PageActivity;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.device.view.DeviceEditFragment;
import com.minedex.blelock.plugins.device.view.QRCodeFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.test.TestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Pages only reachable by class through PageActivity, and the QR page. */
public class PagesTest extends AppTest {

    /**
     * startWithFragment only queues a start intent on the application. The next started intent is
     * then popped and built into a set-up activity, so any earlier start left unread would be
     * built here instead.
     */
    private static Activity open(Class<?> fragmentClass, Bundle args) {
        PageActivity.startWithFragment(RuntimeEnvironment.getApplication(), fragmentClass, args);
        Activity activity = Robolectric.buildActivity(PageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Lets work posted during creation and resume run before the caller reads any views.
        idle();
        return activity;
    }

    /**
     * Clicking the name entrance opens the modify dialog, and the latest alert dialog is taken to
     * be that one. So the click must open a new dialog.
     */
    private static void rename(Activity activity, String name) {
        click(activity, R.id.entrance_device_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_modify_et)).setText(name);
        // Idling after the positive button lets the store update or the refusal toast land before
        // the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceEditRenamesTakesAvatarAndSharesQRCode() throws Exception {
        User user = loggedIn("alice01", "abc123", new Device("Front door", "11:22:33:44:55:66"));
        Device device = Store.self().getDeviceList().get(0);
        // The device goes to the page as arguments built by Store, not as a database lookup.
        Activity activity = open(DeviceEditFragment.class, Store.self().toArguments(device));

        // An empty name is refused with the input_name toast. The valid rename is then checked in
        // both Store and the database row.
        rename(activity, "");
        assertEquals(activity.getString(R.string.input_name), toast());
        rename(activity, "Garage");
        assertEquals("Garage", Store.self().getDevice(device.getUniqueId()).getRightName());
        assertEquals("Garage", DeviceController.getDeviceList(user.getId()).get(0).getRightName());

        click(activity, R.id.entrance_device_avatar);
        takePhoto(activity, 600, 800);
        // takePhoto supplies a 600x800 picture, and the avatar path must name a real file
        // afterwards.
        assertTrue(new File(device.getAvatarPath()).isFile());

        click(activity, R.id.entrance_qrcode);
        assertNotNull(page(activity, QRCodeFragment.class));
        ImageView qrcode = (ImageView) activity.findViewById(R.id.qrcode_iv);
        // NATIVE graphics mode gives bitmaps real sizes, so a width above 0 means the QR code was
        // actually drawn.
        assertTrue(((BitmapDrawable) qrcode.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void testPageButtonsAndDialogsRun() {
        Activity activity = open(TestFragment.class, null);
        CircularProgressButton submit = (CircularProgressButton) activity.findViewById(R.id.modify_submit_btn);
        CircularProgressButton error = (CircularProgressButton) activity.findViewById(R.id.progress_error_btn);
        ActionProcessButton action = (ActionProcessButton) activity.findViewById(R.id.action_process_btn);
        // The first round of clicks starts each button's progress.
        int[] buttons = {R.id.modify_submit_btn, R.id.progress_error_btn, R.id.action_process_btn};
        for (int id : buttons) {
            click(activity, id);
        }
        idleFor(3000);
        // After 3000 ms of virtual time, the submit button has finished at 100 and the other two
        // have ended in the -1 error state.
        assertEquals("100 -1 -1", submit.getProgress() + " " + error.getProgress() + " " + action.getProgress());
        // A second click on each button returns its progress to 0.
        for (int id : buttons) {
            click(activity, id);
        }
        assertEquals("0 0 0", submit.getProgress() + " " + error.getProgress() + " " + action.getProgress());

        click(activity, R.id.button_1);
        Dialog success = ShadowDialog.getLatestDialog();
        // button_2 opens a second dialog while the first is still shown, so both must be showing
        // together.
        click(activity, R.id.button_2);
        assertTrue(success.isShowing() && ShadowDialog.getLatestDialog().isShowing());
        idleFor(4100);
        // After 4100 ms both dialogs have closed themselves without any tap.
        assertFalse(success.isShowing() || ShadowDialog.getLatestDialog().isShowing());
    }
}
