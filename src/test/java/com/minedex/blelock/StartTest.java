package com.minedex.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.home.view.HomeFragment;
import com.minedex.blelock.plugins.login.view.LoginFragment;

import org.junit.Test;

/** The start shows login, or home with the remembered user's locks. */
public class StartTest extends AppTest {

    @Test
    public void startShowsLoginWithoutRememberedUser() {
        // Without loggedIn nothing is remembered, so the start must land on login.
        MainActivity activity = startMain().get();
        assertNotNull(page(activity, LoginFragment.class));
    }

    @Test
    public void startShowsHomeWithRememberedFreshUser() throws Exception {
        loggedIn("alice01", "abc123", new Device("Front door", "11:22:33:44:55:66"));
        // A new start: the app restores the user from the saved config and the database.
        restartApp();
        MainActivity activity = startMain().get();
        assertNotNull(page(activity, HomeFragment.class));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.device_list);
        // One row, for the one device stored with the user.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
