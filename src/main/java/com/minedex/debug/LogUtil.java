/*
 * Wraps android.util.Log so that each call, unless noLog is set, first builds a numbered line,
 * copies it to the local file store and the floating debug view, and then forwards it to Log.
 * LogConfig sets the static fields. priLog and the view create and close paths all lock the class,
 * so the counter, the store and the view see lines in one order.
 */
package com.minedex.debug;

import android.content.Context;
import android.util.Log;

import com.minedex.debug.filestore.StoreManager;
import com.minedex.debug.utils.DebugUtil;
import com.minedex.debug.visual.DebugView;
import com.minedex.debug.visual.DeviceInfo;

import java.lang.ref.WeakReference;

/**
 * 日志管理器
 */
public final class LogUtil {

    /**
     * Held weakly so the logger does not keep the context alive; once the context is collected,
     * showDebugView does nothing.
     */
    protected static WeakReference<Context> weakContext;
    protected static String logDir;
    protected static boolean noLog = false;
    protected static boolean saveLocal = false;
    protected static boolean viewDebug = false;
    protected static DebugView debugView;

    /**
     * Running line number shared by every level and bumped only in priLog, so the first line is
     * numbered 1.
     */
    private static int count = 0;

    private LogUtil(){}

    public static int v(String tag, String msg) {
        // With noLog set, nothing reaches the store, the view or Log, and 0 is returned in place
        // of Log's byte count.
        if (noLog) return 0;
        priLog(tag, msg, Log.VERBOSE);
        return Log.v(tag,msg);
    }
    public static int v(String tag, String msg, Throwable tr) {
        if (noLog) return 0;
        priLog(tag, msg, Log.VERBOSE);
        return Log.v(tag, msg, tr);
    }
    public static int d(String tag, String msg) {
        if (noLog) return 0;
        priLog(tag, msg, Log.DEBUG);
        return Log.d(tag, msg);
    }
    public static int d(String tag, String msg, Throwable tr) {
        if (noLog) return 0;
        priLog(tag, msg, Log.DEBUG);
        return Log.d(tag, msg, tr);
    }
    public static int i(String tag, String msg) {
        if (noLog) return 0;
        priLog(tag, msg, Log.INFO);
        return Log.i(tag,msg);
    }
    public static int i(String tag, String msg, Throwable tr) {
        if (noLog) return 0;
        priLog(tag, msg, Log.INFO);
        return Log.i(tag, msg, tr);
    }
    public static int w(String tag, String msg) {
        if (noLog) return 0;
        priLog(tag, msg, Log.WARN);
        return Log.w(tag, msg);
    }
    public static int w(String tag, String msg, Throwable tr) {
        if (noLog) return 0;
        priLog(tag, msg, Log.WARN);
        return Log.w(tag, msg, tr);
    }
    public static int w(String tag, Throwable tr) {
        if (noLog) return 0;
        // Only the exception message is copied to the store and the view, and both are skipped for
        // a null Throwable; a null message appears as "null" in the line.
        if (tr != null) priLog(tag, tr.getMessage(), Log.WARN);
        return Log.w(tag, tr);
    }
    public static int e(String tag, String msg) {
        if (noLog) return 0;
        priLog(tag, msg, Log.ERROR);
        return Log.e(tag, msg);
    }
    public static int e(String tag, String msg, Throwable tr) {
        if (noLog) return 0;
        priLog(tag, msg, Log.ERROR);
        return Log.e(tag, msg, tr);
    }

    /**
     * Returns a config without calling start, so the context and directory from an earlier init
     * stay in use.
     */
    public static LogConfig xConfig() {
        return new LogConfig();
    }

    public static void flush() {
        if (saveLocal) {
            StoreManager.self().flush();
        }
    }

    /**
     * 多输出日志到不同地方
     */
    private static synchronized void priLog(String tag, String msg, int level) {
        // For example, the third line at WARN with tag "Net" and message "timeout" becomes
        // "3---W/Net: timeout"; the file copy adds the current time in front and a newline at the
        // end.
        String logContent = (++count) +"---" +logTag(level) + tag + ": " + msg;
        if (saveLocal) {
            StoreManager.self().appendLog(DebugUtil.getCurrentTime() + " " + logContent + "\n");
        }
        if (viewDebug) {
            DebugView view = debugView;
            if (view != null) {
                view.appendLog(logContent, level);
            }
        }
    }

    protected static void showDebugView() {
        synchronized (LogUtil.class) {

            // Creates at most one view. A call while a view is shown does nothing, and a missing
            // context leaves the field null so that a later call can retry.
            if (debugView == null) {
                Context ctx = getContext();
                if (ctx != null) {
                    debugView = new DebugView(ctx);
                    debugView.show(logDir);
                }
            }
        }
    }

    protected static void closeDebugView() {
        synchronized (LogUtil.class) {
            if (debugView != null) {
                debugView.close();
                debugView = null;
            }
        }
    }

    protected static void setDeviceInfo( DeviceInfo info) {
        if (viewDebug) {
            // Copied to a local because this method does not hold the class lock that
            // closeDebugView uses when it nulls the field.
            DebugView view = debugView;
            if (view != null) {
                view.setDeviceInfo(info,logDir);
            }
        }
    }

    private static String logTag(int level) {
        String tag;
        switch (level) {
            // ASSERT shares the V/ prefix, as does any unlisted level through the default branch.
            case Log.ASSERT:
            case Log.VERBOSE:
                tag = "V/";
                break;
            case Log.DEBUG:
                tag ="D/" ;
                break;
            case Log.INFO:
                tag ="I/" ;
                break;
            case Log.WARN:
                tag ="W/" ;
                break;
            case Log.ERROR:
                tag ="E/" ;
                break;
            default:
                tag ="V/";
                break;
        }
        return tag ;
    }

    private static Context getContext() {
        return weakContext != null? weakContext.get() : null;
    }
}
