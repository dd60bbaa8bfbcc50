/*
 * Sets up the process at start, in this order: the xUtils library, logging to a local folder, the
 * message service, the business list and the remembered user. Businesses are described by holders,
 * then created and registered one by one, then scheduled. Only after that are they told they are
 * loaded. The app folders and a crash handler are supplied as overrides for the base application;
 * the handler logs a crash and flushes the log before passing the crash on.
 */
package com.minedex.blelock;

import com.minedex.annotation.holder.BusinessHolder;
import com.minedex.blelock.base.BaseApplication;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.BusinessManager;
import com.minedex.blelock.core.IBusiness;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.debug.DebugBusiness;
import com.minedex.blelock.plugins.device.DeviceBusiness;
import com.minedex.blelock.plugins.home.HomeBusiness;
import com.minedex.blelock.plugins.login.LoginBusiness;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.debug.LogConfig;
import com.minedex.debug.LogUtil;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        LogConfig.init(this, AppConstants.LOG_DIR).setSaveLocal(true);
        // Logging and messaging are set up before initBusinesses. restoreUser runs last, after
        // every created business has had onLoaded.
        MessageService.self().init();
        initBusinesses();
        restoreUser();
    }

    @Override
    public void initAppFolders() {
        String[] dirs = {AppConstants.LOG_DIR, AppConstants.RESOURCE_DIR, AppConstants.CACHE_DIR,
                AppConstants.LOCAL_DIR, AppConstants.TEMP_DIR, AppConstants.THUMB_DIR};
        for (String dir : dirs) {
            // mkdirs also creates missing parent folders. Its false result, for a folder that
            // exists or cannot be made, is ignored.
            new File(dir).mkdirs();
        }
    }

    @Override
    public void initCrashHandler() {
        // The earlier default handler is captured before it is replaced, so a crash still reaches
        // it after being logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtil.e("crash", "uncaught exception in " + t.getName(), e);
                // The log is flushed before handing on, since the previous handler may end the
                // process and lose unwritten log lines.
                LogUtil.flush();
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private void initBusinesses() {
        List<BusinessHolder> holders = new ArrayList<>();
        // All four businesses use version 1, priority 0 and non-lazy loading.
        holders.add(new BusinessHolder(HomeBusiness.class, 1, 0, false));
        holders.add(new BusinessHolder(LoginBusiness.class, 1, 0, false));
        holders.add(new BusinessHolder(DeviceBusiness.class, 1, 0, false));
        holders.add(new BusinessHolder(DebugBusiness.class, 1, 0, false));
        BusinessManager manager = BusinessManager.self();
        manager.setBusinessHolderList(holders);
        List<IBusiness> businesses = new ArrayList<>();
        for (BusinessHolder holder : holders) {
            // Businesses are created and registered in holder order. Only the non-null ones are
            // kept for the onLoaded pass.
            IBusiness business = manager.createBusiness(this, holder);
            manager.registerBusiness(business);
            if (business != null) {
                businesses.add(business);
            }
        }
        manager.startSchedule();
        // onLoaded runs in a second pass after startSchedule, so by the time any business gets it,
        // every holder has already been created and registered.
        for (IBusiness business : businesses) {
            business.onLoaded();
        }
    }

    private void restoreUser() {
        // With no saved user id, or no stored user for that id, the store is left unchanged.
        Long userId = ConfigManager.self().getCurUserId();
        if (userId != null) {
            User user = UserController.getUser(userId);
            if (user != null) {
                Store.self().setUser(user, DeviceController.getDeviceList(userId));
            }
        }
    }
}
