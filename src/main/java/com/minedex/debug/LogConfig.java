/*
 * Configures LogUtil's static switches through chained setters that write its fields directly and
 * start or stop the file store and the floating debug view. init must run before setSaveLocal or
 * setViewDebug, because those read the directory and context that init stores.
 */
package com.minedex.debug;

import android.content.Context;

import com.minedex.debug.filestore.ClearUtil;
import com.minedex.debug.filestore.StoreManager;
import com.minedex.debug.visual.DeviceInfo;

import java.lang.ref.WeakReference;

/**
 * 日志初始化配置
 */
public final class LogConfig {

    /**
     * Package-visible so that LogUtil.xConfig can build an instance that skips start, which leaves
     * the stored context and directory unchanged.
     */
    protected LogConfig(){}

    public static LogConfig init(Context ctx, String logDir) {
        LogConfig config = new LogConfig();
        config.start(ctx, logDir);
        return config;
    }

    private LogConfig start(Context ctx, String logDir) {
        LogUtil.weakContext = new WeakReference<>(ctx);
        LogUtil.logDir = logDir;
        return this;
    }

    /**
     * 是否关闭日志输出
     */
    public LogConfig setNoLog(boolean noLog) {
        LogUtil.noLog = noLog;
        return this;
    }

    /**
     * 是否保存日志到本地
     */
    public LogConfig setSaveLocal(boolean saveLocal) {
        LogUtil.saveLocal = saveLocal;
        if (saveLocal) {
            // Uses the directory set by init; without an earlier init, whatever logDir holds is
            // passed on, and that is null by default.
            StoreManager.self().init(LogUtil.logDir);
        } else {
            StoreManager.self().flush();
            StoreManager.self().clear();
        }
        return this;
    }

    /**
     * 是否显示日志调试浮窗
     */
    public LogConfig setViewDebug(boolean viewDebug) {
        LogUtil.viewDebug = viewDebug;
        if (viewDebug) {
            LogUtil.showDebugView();
        } else {
            LogUtil.closeDebugView();
        }
        return this;
    }

    /**
     * 设置设备自定义信息
     */
    public void setDeviceInfo(DeviceInfo info) {
        LogUtil.setDeviceInfo(info);
    }

    /**
     * 日志保留天数
     */
    public void setLogKeepDay(int day) {
        ClearUtil.clearLog(LogUtil.logDir, day);
    }
}
