/*
 * Checks the home drawer entries for logging out, resetting the app, taking an avatar photo and
 * opening the about page. Each test logs in a user who owns one device through home(), clicks an
 * entry in MainActivity and answers the dialog it opens with answerLatestDialog. It then follows
 * the controller or the started activity to check which page is shown and which config, database
 * rows or files remain.
 */
package com.minedex.blelock.plugins.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.home.view.AboutFragment;
import com.minedex.blelock.plugins.login.view.LoginFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.blelock.utils.FileParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The drawer menu of home. */
public class MenuTest extends AppTest {

    /**
     * Returns the controller rather than the activity so tests can pass it to followShowMain after
     * a logout or reset.
     */
    private ActivityController<MainActivity> home() {
        loggedIn("alice01", "abc123", new Device("Front door", "11:22:33:44:55:66"));
        return startMain();
    }

    /**
     * Idles after the click so the work started by the dialog's button finishes before any
     * assertion.
     */
    private static void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void accountQuitShowsLogin() {
        ActivityController<MainActivity> controller = home();
        MainActivity activity = controller.get();
        // The negative answer keeps the user in Store; only the positive one logs out.
        click(activity, R.id.entrance_account_quit);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Store.self().getUser());

        click(activity, R.id.entrance_account_quit);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // After logout the login page is shown and the config file has no current user id, while
        // the user's database row remains.
        followShowMain(controller);
        assertNotNull(page(activity, LoginFragment.class));
        assertNull(FileParser.load(AppConstants.CONFIG_PATH, ConfigManager.class).getCurUserId());
        assertNotNull(UserController.getUser("alice01"));
    }

    @Test
    public void appResetDeletesConfigAndDatabase() {
        ActivityController<MainActivity> controller = home();
        MainActivity activity = controller.get();
        // The config file exists before the reset; afterwards it is gone, the user's row is
        // deleted and the login page is shown.
        assertTrue(new File(AppConstants.CONFIG_PATH).exists());
        click(activity, R.id.entrance_app_reset);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        followShowMain(controller);
        assertNotNull(page(activity, LoginFragment.class));
        assertFalse(new File(AppConstants.CONFIG_PATH).exists());
        assertNull(UserController.getUser("alice01"));
    }

    /**
     * Native graphics mode lets the saved file be decoded into a real bitmap: a 640x480 photo is
     * stored at Store's avatar path as 180x180, and the avatar view shows a bitmap 180 wide.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromCameraIsCroppedSavedAndShown() throws Exception {
        MainActivity activity = home().get();
        click(activity, R.id.avatar_iv);
        takePhoto(activity, 640, 480);
        Bitmap saved = BitmapFactory.decodeFile(Store.self().getAvatarPath());
        assertEquals(180, saved.getWidth());
        assertEquals(180, saved.getHeight());
        ImageView avatar = (ImageView) activity.findViewById(R.id.avatar_iv);
        assertEquals(180, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        MainActivity activity = home().get();
        click(activity, R.id.entrance_about);
        // The about entry starts another activity; followStarted returns it so its AboutFragment
        // and text views can be read.
        Activity about = followStarted(activity);
        assertNotNull(page(about, AboutFragment.class));
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
        // The version label is the about_version_m string directly followed by 1.0.
        assertEquals(activity.getString(R.string.about_version_m) + "1.0",
                ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
    }
}
