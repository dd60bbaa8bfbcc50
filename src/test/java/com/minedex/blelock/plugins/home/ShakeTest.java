/*
 * Tests shake to unlock: the menu switch that saves the setting and starts ShakeService, the rules
 * by which accelerometer events start a BLE scan, the GuardService restart and the threshold
 * dialog. startShakeService registers an accelerometer and builds the service directly, and shake
 * feeds it events on x that flip sign, with real 60 ms sleeps between them. The field x carries
 * the last value across calls so each event reverses direction. Scans are seen as LE callbacks
 * registered on the default adapter, unlocks through the lock's open count and saved records.
 */
package com.minedex.blelock.plugins.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.home.shakeopen.GuardService;
import com.minedex.blelock.plugins.home.shakeopen.ShakeService;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.store.controller.RecordController;
import com.minedex.blelock.utils.FileParser;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake to unlock (menu switch, ShakeService, GuardService, threshold dialog). */
public class ShakeTest extends AppTest {
    private static final String ADDRESS = "11:22:33:44:55:77";
    /**
     * Set by startShakeService, which must therefore run before any shake.
     */
    private ShadowSensorManager sensors;
    /**
     * Last x value sent; its sign picks the direction of the next event.
     */
    private float x;

    @Test
    public void menuSwitchStartsServiceAndThreeShakesOpenTheLock() throws Exception {
        StandInLock lock = lockOfUser();
        restartApp();
        MainActivity activity = startMain().get();
        ((SwitchButton) activity.findViewById(R.id.shake_unlock_switch)).toggle();
        idleFor(1000);
        assertTrue(ConfigManager.self().isShakeUnlock());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ShakeService.class.getName(), started.getComponent().getClassName());
        startShakeService(started);
        // Three shakes of amplitude 200 start a scan; the lock advertises after them, is opened
        // once, and the record shows result 0 with the unlock_success toast.
        shake(3, 200);
        lock.advertise(-50);
        idleUntil(() -> RecordController.getRecords(ADDRESS, 0, 0) != null);
        assertEquals(1, lock.getOpenCount());
        assertEquals(0, RecordController.getRecords(ADDRESS, 0, 0).get(0).getResult());
        assertEquals(activity.getString(R.string.unlock_success), toast());
    }

    @Test
    public void weakOrSlowShakesStartNoScan() throws Exception {
        lockOfUser();
        startShakeService(new Intent(app(), ShakeService.class));
        // Shakes of amplitude 1 are too weak to count and start nothing.
        shake(4, 1);
        // three strong shakes spread over more than 2 s
        shake(1, 200);
        Thread.sleep(1050);
        shake(1, 200);
        Thread.sleep(1050);
        shake(1, 200);
        assertTrue(scans().isEmpty());
        // the late shake counts as the first of a new series
        shake(2, 200);
        // Two more strong shakes make three with the late one, and a scan starts.
        assertFalse(scans().isEmpty());
    }

    @Test
    public void aScanThatHeardNoLockEndsAtTheNextShake() throws Exception {
        lockOfUser();
        startShakeService(new Intent(app(), ShakeService.class));
        // Three strong shakes start one scan; no lock advertises in this test, so it hears
        // nothing.
        shake(3, 200);
        assertEquals(1, scans().size());
        // one unlock try at a time: the next shakes count 4 s later (the first after the pause is slow)
        Thread.sleep(4000);
        shake(4, 200);
        // After the pause four more shakes still leave just that one scan registered.
        assertEquals(1, scans().size());
    }

    @Test
    public void guardRestartsShakeServiceWithThresholdChosenInMenu() throws Exception {
        loggedIn("alice01", "abc123");
        MainActivity activity = startMain().get();
        // GuardService, started directly, starts ShakeService in turn.
        Robolectric.buildService(GuardService.class, new Intent(app(), GuardService.class)).create().startCommand(0, 1);
        idle();
        assertEquals(ShakeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        click(activity, R.id.entrance_shake_set);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.shake_middle).performClick();
        // Choosing the middle threshold saves SHAKE_THRESHOLD_MIDDLE to the config file and starts
        // ShakeService again with it as the ShakeThreshold extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(AppConstants.SHAKE_THRESHOLD_MIDDLE,
                FileParser.load(AppConstants.CONFIG_PATH, ConfigManager.class).getShakeThreshold());
        assertEquals(AppConstants.SHAKE_THRESHOLD_MIDDLE,
                shadowOf(app()).getNextStartedService().getIntExtra("ShakeThreshold", 0));
    }

    /** The stand-in lock with the logged-in user added to it and the device saved for the user. */
    private static StandInLock lockOfUser() {
        StandInLock lock = new StandInLock(ADDRESS);
        Device device = new Device("Gate", ADDRESS);
        device.setPassword("123456");
        User user = loggedIn("alice01", "abc123", device);
        // The PIN matches the saved password, so a shake-triggered unlock needs no prompt.
        lock.setPin("123456");
        lock.addUser(user.getId(), StandInLock.ROLE_USER);
        return lock;
    }

    private void startShakeService(Intent intent) {
        sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // The accelerometer is added before the service is built so it has a sensor to listen to;
        // the closing shake(1, 0) sends one event with x at 0 as its first reading.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildService(ShakeService.class, intent).create().startCommand(0, 1);
        shake(1, 0);
    }

    /** Moves the phone to +-amplitude on x and back, one event every 60 ms (the service reads every 50 ms). */
    private void shake(int times, float amplitude) {
        for (int i = 0; i < times; i++) {
            try {
                // Event timestamps come from System.nanoTime, so the 60 ms gap has to pass in real
                // time rather than idled time.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of shortening the gap.
                throw new AssertionError(e);
            }
            // From x at 0 or below the next value is +amplitude, otherwise -amplitude, so shake(3,
            // 200) starting at 0 sends 200, -200, 200.
            x = x > 0 ? -amplitude : amplitude;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                    .setValues(new float[]{x, 0, 0}).setTimestamp(System.nanoTime()).build());
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static java.util.Set<BluetoothAdapter.LeScanCallback> scans() {
        // An empty set means no scan is running.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }
}
