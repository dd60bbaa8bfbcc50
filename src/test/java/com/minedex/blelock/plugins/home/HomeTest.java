package com.minedex.blelock.plugins.home;

import static org.junit.Assert.assertEquals;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.MainActivity;
import com.minedex.blelock.R;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;
import com.minedex.blelock.model.User;
import com.minedex.blelock.standin.StandInLock;
import com.minedex.blelock.store.controller.RecordController;

import org.junit.Test;

import java.util.List;

/** Jobs 5 and 6: the home list and quick unlock against the stand-in lock. */
public class HomeTest extends AppTest {
    private static final String ADDRESS = "11:22:33:44:55:66";

    @Test
    public void quickUnlockOpensTheLockAndSavesARecord() throws Exception {
        StandInLock lock = new StandInLock(ADDRESS);
        Device device = new Device("Front door", ADDRESS);
        device.setPassword("123456");
        User user = loggedIn("alice01", "abc123", device);
        lock.setPin("123456");
        lock.addUser(user.getId(), StandInLock.ROLE_ADMIN);
        restartApp();
        MainActivity activity = startMain().get();
        lock.advertise(-50);
        idleFor(4100);
        click(activity, R.id.unlock_btn);
        idleUntil(() -> RecordController.getRecords(ADDRESS, 0, 0) != null
                && !RecordController.getRecords(ADDRESS, 0, 0).isEmpty());
        assertEquals(1, lock.getOpenCount());
        List<UnlockRecord> records = RecordController.getRecords(ADDRESS, 0, 0);
        assertEquals(0, records.get(0).getResult());
    }
}
