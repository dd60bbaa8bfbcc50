/*
 * Robolectric tests that drive the debug log library through its public calls and check the
 * results on disk, in the shadow window manager and in ShadowLog. Work done in the background,
 * such as writing lines and removing old files, is awaited with waitFor rather than checked at
 * once. The crash test swaps the process-wide default uncaught exception handler and puts the
 * saved one back in finally, so later tests start with the handler they had.
 */
package com.minedex.debug;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.minedex.blelock.AppTest;
import com.minedex.blelock.common.AppConstants;
import com.minedex.debug.filestore.StoreManager;
import com.minedex.debug.utils.DebugUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The debug log library (file, overlay, cleanup) and the app's crash handler. */
public class DebugLogTest extends AppTest {

    @Test
    public void readmeExampleSavesShowsAndClearsLogs() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "logs");
        File old = new File(dir, "applog_2000-01-01.txt");
        File other = new File(dir, "notes.txt");
        dir.mkdirs();
        // Both files are dated ten days back, past the seven-day keep set below; only old carries
        // the applog_ name, so the test expects cleanup to delete it and leave notes.txt alone.
        for (File f : new File[]{old, other}) {
            f.createNewFile();
            f.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10));
        }

        LogConfig config = LogConfig.init(ctx, dir.getPath()).setSaveLocal(true).setViewDebug(true);
        config.setLogKeepDay(7);
        LogUtil.d("tag", "message");
        LogUtil.flush();

        File today = new File(dir, "applog_" + DebugUtil.getToday() + ".txt");
        // Both effects are awaited together: the ten-day applog file gone and today's file holding
        // the line in the D/tag: message form.
        waitFor(() -> !old.exists() && read(today).contains("D/tag: message"));
        assertTrue(other.exists());
        idle();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // The first view in the shadow window manager is taken as the overlay, so nothing else may
        // be added to the window manager before it.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        ListView list = overlay.findViewById(R.id.log_lv);
        // The test expects the newest line in the last row; endsWith lets the row put other text,
        // such as a time, in front of the message.
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_log)).getText().toString().endsWith("D/tag: message"));
        config.setViewDebug(false);
        idle();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    @Test
    public void newFolderGetsEveryLineFromSeveralThreads() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Nothing in the test creates new/logs, so it expects init or the writer to make both
        // folder levels.
        File dir = new File(ctx.getFilesDir(), "new/logs");
        LogConfig.init(ctx, dir.getPath()).setSaveLocal(true);
        // Four threads append 20000 lines each straight through StoreManager, so 80000 distinct
        // lines from t0-0 to t3-19999 are expected.
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            String name = "t" + t + "-";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    StoreManager.self().appendLog(name + i + "\n");
                }
            });
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join(10000);
        }
        LogUtil.flush();
        File log = new File(dir, "applog_" + DebugUtil.getToday() + ".txt");
        // A line torn by interleaved writes fails the t<digit>-<number> pattern and a duplicate
        // counts once, so reaching 80000 means each line arrived whole.
        waitFor(() -> Arrays.stream(read(log).split("\n")).filter(l -> l.matches("t\\d-\\d+")).distinct().count() == 80000);
    }

    @Test
    public void crashHandlerLogsAndHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // The recorder is installed before restartApp, so the handler set during restart is
        // expected to pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            restartApp();
            Throwable crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            // The crash must be the throwable of the first entry logged under the tag crash.
            assertSame(crash, ShadowLog.getLogsForTag("crash").get(0).throwable);
            File log = new File(AppConstants.LOG_DIR, "applog_" + DebugUtil.getToday() + ".txt");
            waitFor(() -> read(log).contains("E/crash: uncaught exception in"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so waitFor conditions can be polled before the writer
            // has created it.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The writer thread and ClearUtil work in the background: wait up to 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms until the deadline; the final assert evaluates the condition once
        // more, so a condition that turns true right at the deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
