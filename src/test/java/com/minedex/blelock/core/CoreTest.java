/*
 * Checks the core message and event rules. It covers MessageService delays, repeat counts, removal
 * and clear; BusinessManager dispatch to IBusiness subclasses chosen by @SupportEvent; BIZEvent
 * reuse; MimeData typed getters with defaults; and TimerManager ticks on a real clock. Door and
 * Window write into the shared static seen list, which the event test clears before use. All tests
 * except the timer test advance Robolectric's virtual main-looper time.
 */
package com.minedex.blelock.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minedex.annotation.SupportEvent;
import com.minedex.annotation.holder.BusinessHolder;
import com.minedex.blelock.AppTest;
import com.minedex.blelock.libs.TimerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The core utilities' documented rules. */
public class CoreTest extends AppTest {
    /**
     * Door answers EVENT and Window answers EVENT + 1, so a delivery to the wrong business would
     * show up in seen.
     */
    private static final int EVENT = 2099010101;
    /**
     * Shared static state that is cleared only at the start of the event test.
     */
    private static final List<String> seen = new ArrayList<>();

    public static class Door extends IBusiness {
        @Override
        public void onCreate() {
        }

        @Override
        @SupportEvent({EVENT})
        public void bizEvent(BIZEvent e) {
            // Each entry records the command string carried in the event's MimeData.
            seen.add("door " + e.mimeData().getString(MimeData.CMD));
        }
    }

    public static class Window extends IBusiness {
        @Override
        public void onCreate() {
        }

        @Override
        @SupportEvent({EVENT + 1})
        public void bizEvent(BIZEvent e) {
            seen.add("window");
        }
    }

    @Test
    public void messageServiceDelaysAndLoopsRunnables() {
        MessageService ms = MessageService.self();
        int[] runs = new int[4];
        // Kept in a variable so the same instance can be handed to removeRunnable.
        Runnable endless = () -> runs[3]++;
        // The arguments of the four-argument form are delay, period and count. From the asserts, a
        // count of 3 runs three times, 0 runs once and -1 repeats until removed.
        ms.postRunnable(() -> runs[0]++, 500);
        ms.postRunnable(() -> runs[1]++, 0, 100, 3);
        ms.postRunnable(() -> runs[2]++, 0, 100, 0);
        ms.postRunnable(endless, 0, 100, -1);
        idleFor(499);
        // At 499 ms the counted loop has run at 0, 100 and 200, the endless one at 0 through 400
        // (5 runs), and the 500 ms one-shot not yet.
        assertArrayEquals(new int[]{0, 3, 1, 5}, runs);
        // Reaching 500 ms fires the one-shot and the endless loop's sixth run before it is
        // removed, so the counts are 1 and 6.
        idleFor(1);
        ms.removeRunnable(endless);
        idleFor(1000);
        assertArrayEquals(new int[]{1, 3, 1, 6}, runs);
        // the reserved loop type is refused: nothing is queued
        ms.sendMessage(2017987601);
        // The main looper staying idle shows that nothing was queued.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void loopsEndWhenRemovedFromTheirOwnRunOrCleared() {
        MessageService ms = MessageService.self();
        int[] runs = new int[2];
        ms.postRunnable(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
                // The runnable removes itself during its first run, so runs[0] stays at 1.
                ms.removeRunnable(this);
            }
        }, 0, 100, -1);
        ms.postRunnable(() -> runs[1]++, 0, 100, -1);
        idleFor(150);
        // By 150 ms the second loop has run at 0 and 100. Clearing the service stops it at 2.
        ms.clear();
        idleFor(1000);
        assertArrayEquals(new int[]{1, 2}, runs);
    }

    @Test
    public void eventsReachOnlyTheirBusinessesOnceScheduled() throws Exception {
        BusinessManager bm = BusinessManager.self();
        Field schedulable = BusinessManager.class.getDeclaredField("mSchedulable");
        schedulable.setAccessible(true);
        // Setting the private mSchedulable to false holds back dispatch until startSchedule, so
        // the synchronous send below reaches nobody.
        schedulable.set(bm, false);
        seen.clear();
        for (Class<?> type : new Class<?>[]{Door.class, Window.class}) {
            bm.registerBusiness(bm.createBusiness(RuntimeEnvironment.getApplication(),
                    new BusinessHolder(type, 1, 0, false)));
        }
        MimeData data = new MimeData();
        data.putVarData(MimeData.CMD, "open");
        MessageService.self().sendMessageSync(EVENT, data);
        // The send went out before scheduling, so nothing was delivered.
        assertTrue(seen.isEmpty());
        bm.startSchedule();
        // Count 2 delivers twice, and only Door supports EVENT, so seen holds two Door entries.
        MessageService.self().sendMessage(EVENT, data, 0, 100, 2);
        idleFor(1000);
        assertEquals(Arrays.asList("door open", "door open"), seen);
        // a periodic send ends with removeMessage
        MessageService.self().sendMessage(EVENT + 1, null, 0, 100, -1);
        idleFor(250);
        MessageService.self().removeMessage(EVENT + 1);
        int delivered = seen.size();
        idleFor(1000);
        // Once removeMessage is called, the periodic EVENT + 1 send adds nothing more.
        assertEquals(delivered, seen.size());
    }

    @Test
    public void releasedEventIsReusedWithoutItsData() {
        BIZEvent first = BIZEvent.obtain(1, new MimeData());
        first.release();
        BIZEvent next = BIZEvent.obtain(2, null);
        // A released event goes back for reuse: obtain returns the same instance with the new type
        // and no data.
        assertSame(first, next);
        assertEquals(2, next.type());
        assertNull(next.mimeData());
    }

    @Test
    public void mimeDataTypeMismatchGivesDefaults() {
        MimeData data = new MimeData();
        data.putVarData("n", 5L);
        assertEquals(5L, data.getLong("n"));
        // The value is stored as a Long, so getInt falls back to its default of 7 and getString
        // returns null.
        assertEquals(7, data.getInt("n", 7));
        assertNull(data.getString("n"));
        assertEquals("x", data.getString("missing", "x"));
    }

    @Test
    public void timerFiresEachListenerEveryRepeatTimeTicks() throws Exception {
        List<Integer> every = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        TimerManager timer = TimerManager.self();
        timer.addListener(n -> { synchronized (every) { every.add(n); } }, 1);
        // The second list is also guarded by the every lock, so a single lock covers both lists in
        // the wait loop.
        timer.addListener(n -> { synchronized (every) { second.add(n); } }, 2);
        timer.startTimer();
        // ticks every second: the period-2 listener's second call comes at the third tick
        long end = System.currentTimeMillis() + 5000;
        // TimerManager runs on a real clock, so this polls wall time for up to 5 s instead of
        // idling the looper.
        while (System.currentTimeMillis() < end) {
            synchronized (every) {
                if (second.size() >= 2) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        timer.cancelTimer();
        synchronized (every) {
            // Each listener's values start at 1 and rise by one per call. The period-1 listener
            // gets 1, 2, 3 while the period-2 listener gets 1, 2.
            assertEquals(Arrays.asList(1, 2, 3), every.subList(0, 3));
            assertEquals(Arrays.asList(1, 2), second);
        }
        // a cancelled timer starts again
        List<Integer> again = new ArrayList<>();
        timer.addListener(n -> { synchronized (again) { again.add(n); } }, 1);
        // After cancelTimer, startTimer must run the timer again and give a new listener a first
        // value of 1.
        timer.startTimer();
        end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            synchronized (again) {
                if (!again.isEmpty()) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        timer.cancelTimer();
        synchronized (again) {
            assertTrue(!again.isEmpty() && again.get(0) == 1);
        }
    }
}
