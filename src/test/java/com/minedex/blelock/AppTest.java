package com.minedex.blelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.BusinessManager;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.blelock.utils.FileUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app as MainApplication joins it, with its singletons reset after
 * each test (Robolectric keeps static fields from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetApp() throws Exception {
        resetSingletons();
        // Files are deleted after each test. restartApp keeps them, like a real process restart.
        FileUtil.deleteFile(AppConstants.APP_DIR);
    }

    /** A new process: singletons reset, files kept, MainApplication created again. */
    protected static void restartApp() throws Exception {
        resetSingletons();
        // Running onCreate again rebuilds state just as a new process would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Fields are reset by name. Renaming one in its class makes getDeclaredField throw
     * NoSuchFieldException, which fails every test.
     */
    private static void resetSingletons() throws Exception {
        BusinessManager.self().clear();
        MessageService.self().clear();
        Store.self().clear();
        DbHelper.getDb().close();
        setStatic(DbHelper.class, "daoConfig", null);
        setStatic(ConfigManager.class, "mInstance", null);
        setStatic(BLEManager.class, "ins", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // setAccessible allows writing a non-public field. A static final field still throws
        // IllegalAccessException here.
        field.set(null, value);
    }


    /** A registered user remembered as the current one, with the given locks, as after a login. */
    protected static User loggedIn(String name, String password, Device... devices) {
        User user = UserController.register(name, password);
        for (Device device : devices) {
            // The device gets the user id before it is saved, so getDeviceList below finds it.
            device.setUserId(user.getId());
            DeviceController.saveDevice(device);
        }
        ConfigManager.self().setCurUser(user);
        Store.self().setUser(user, DeviceController.getDeviceList(user.getId()));
        return user;
    }

    protected static ActivityController<MainActivity> startMain() {
        // setup() runs the activity through create, start, resume and visible. idle then runs the
        // work they posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Delivers the MainActivity start of EVENT_SHOW_MAIN to the running (singleTask) one. */
    protected static void followShowMain(ActivityController<MainActivity> controller) {
        // A singleTask activity receives the next start as a new intent on the running instance,
        // not as a new activity.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
    }

    /**
     * Plays the camera for the capture the activity (or its fragment) started last: writes a
     * width x height picture to the intent's output file and returns RESULT_OK, as the system would.
     */
    protected static void takePhoto(Activity activity, int width, int height) throws IOException {
        // The started intent is consumed, so each call handles one capture. The fragment's start
        // is recorded on its activity.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough to give a decodable JPEG of the requested size.
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult sends the result to the fragment that started the capture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /** Opens the PageActivity that an activity started last, as Android would. */
    protected static Activity followStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next;
        try {
            // The activity is built from the intent's component class name. A missing class fails
            // the test as an AssertionError.
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return next;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // idleFor moves the looper's clock forward, which runs delayed messages such as timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background work (a CommandThread) runs, up to 20 s. */
    protected static void idleUntil(BooleanSupplier done) {
        // The deadline uses the wall clock, because background threads run in real time, not on
        // the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle lets the results the thread posted land before the final check.
        idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static String toast() {
        // This is null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Fragment page(Activity activity, Class<? extends Fragment> type) {
        // The lookup depends on the app adding each page with its class name as the tag.
        return activity.getFragmentManager().findFragmentByTag(type.getName());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // An id missing from the layout throws NullPointerException here.
        view.performClick();
        idle();
    }
}
