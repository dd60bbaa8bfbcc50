/*
 * Drives registration and login on MainActivity's login pages, checking the toast for each bad
 * input, the page shown after success and what is left in the user database and config. submit
 * types texts into a form's fields in order and clicks the id that follows them, clearing toasts
 * first so the returned text comes from that click. Tests set up users with loggedIn and clear the
 * current user when they need the login page.
 */
package com.minedex.blelock.plugins.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.home.view.HomeFragment;
import com.minedex.blelock.plugins.login.view.RegisterFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.widget.IconEditTextLayout;

import org.junit.Test;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Register and log in from the login screen. */
public class LoginTest extends AppTest {

    /**
     * Each form lists its fields in typing order and ends with its button; submit clicks
     * form[texts.length], so a caller passes one text per field, e.g. two texts for LOGIN click
     * btn_login_submit.
     */
    private static final int[] REGISTER = {R.id.login_username_edit, R.id.register_password_1_et,
            R.id.register_password_2_et, R.id.register_submit_btn};
    private static final int[] LOGIN = {R.id.login_username_edit, R.id.login_password_edit,
            R.id.btn_login_submit};

    /** Types the texts into the form's fields, presses its button and returns the toast shown. */
    private static String submit(MainActivity activity, int[] form, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((IconEditTextLayout) activity.findViewById(form[i])).setText(texts[i]);
        }
        // Cleared so a toast left from an earlier submit cannot be returned.
        ShadowToast.reset();
        click(activity, form[texts.length]);
        return toast();
    }

    @Test
    public void registerShowsHome() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        click(activity, R.id.tv_go_register);
        // Valid input logs the new user straight in: HomeFragment is shown and the password is
        // saved as typed.
        submit(activity, REGISTER, "alice01", "abc123", "abc123");
        followShowMain(controller);
        assertNotNull(page(activity, HomeFragment.class));
        assertEquals("abc123", UserController.getUser("alice01").getPassword());
    }

    @Test
    public void registerRejectsBadInput() {
        MainActivity activity = startMain().get();
        click(activity, R.id.tv_go_register);
        String nameLength = activity.getString(R.string.phone_check_length);
        String pwEmpty = activity.getString(R.string.password_check_empty);
        assertEquals(activity.getString(R.string.username_check_empty),
                submit(activity, REGISTER, "", "abc123", "abc123"));
        // A 5-character name fails the length check.
        assertEquals(nameLength, submit(activity, REGISTER, "alice", "abc123", "abc123"));
        // 6 and 11 characters pass the name check and stop at the password.
        assertEquals(pwEmpty, submit(activity, REGISTER, "alice0", "", ""));
        // An 11-character name with an empty confirmation also stops at the empty-password check.
        assertEquals(pwEmpty, submit(activity, REGISTER, "alice012345", "abc123", ""));
        // Later checks run in order: a 5-character password fails length, an all-digit one fails
        // format, and a mismatched confirmation fails last.
        assertEquals(activity.getString(R.string.password_check_length),
                submit(activity, REGISTER, "alice01", "abc12", "abc12"));
        assertEquals(activity.getString(R.string.password_check_format),
                submit(activity, REGISTER, "alice01", "123456", "123456"));
        assertEquals(activity.getString(R.string.password_check_same),
                submit(activity, REGISTER, "alice01", "abc123", "abc124"));
        // No rejected submit saved the user.
        assertNull(UserController.getUser("alice01"));
    }

    @Test
    public void loginShowsHomeWithTheUsersLocks() throws Exception {
        loggedIn("alice01", "abc123", new Device("Front door", "11:22:33:44:55:66"),
                new Device("Back door", "11:22:33:44:55:77"));
        loggedIn("bob0001", "abc123", new Device("Garage", "11:22:33:44:55:88"));
        // The second login left that user current, so it is cleared for MainActivity to open on
        // the login page.
        ConfigManager.self().setCurUser(null);
        // Alice last logged in 31 days ago: her old login has lapsed, a new one counts from now.
        DbHelper.getDb().update(User.class, WhereBuilder.b("userName", "=", "alice01"),
                new KeyValue("lastLoginDtm", new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
        restartApp();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        submit(activity, LOGIN, "alice01", "abc123");
        followShowMain(controller);
        assertNotNull(page(activity, HomeFragment.class));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.device_list);
        // Home lists only the two devices of the user who logged in, not the other user's one, and
        // the user is no longer outdated.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(UserController.getUser("alice01").isOutdated());
    }

    @Test
    public void passwordToggleShowsThePasswordAsText() {
        MainActivity activity = startMain().get();
        View field = activity.findViewById(R.id.login_password_edit);
        // Clicking the field's password button switches its inner EditText to visible-password
        // text.
        field.findViewById(R.id.icon_et_password_btn).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) field.findViewById(R.id.input_et)).getInputType());
    }

    @Test
    public void loginRejectsBadInputAndOffersRegisterForUnknownName() {
        loggedIn("alice01", "abc123");
        // The user's row stays in the database while Store forgets the user, so MainActivity opens
        // on login.
        Store.self().setUser(null, null);
        MainActivity activity = startMain().get();
        assertEquals(activity.getString(R.string.username_check_empty),
                submit(activity, LOGIN, "", "abc123"));
        assertEquals(activity.getString(R.string.password_check_empty),
                submit(activity, LOGIN, "alice01", ""));
        assertEquals(activity.getString(R.string.password_wrong),
                submit(activity, LOGIN, "alice01", "abc124"));
        // A wrong password logs nobody in.
        assertNull(Store.self().getUser());

        submit(activity, LOGIN, "carol01", "abc123");
        // An unknown name brings up a dialog; its positive button opens RegisterFragment with that
        // name in the user-name field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(page(activity, RegisterFragment.class));
        assertEquals("carol01",
                ((IconEditTextLayout) activity.findViewById(R.id.login_username_edit)).getText());
        // Back on the login page, its restored fields keep the password out of the user-name field.
        page(activity, RegisterFragment.class).getView().findViewById(R.id.title_bar).performClick();
        idle();
        assertNull(page(activity, RegisterFragment.class));
        assertNotEquals("abc123",
                ((IconEditTextLayout) activity.findViewById(R.id.login_username_edit)).getText());
    }
}
