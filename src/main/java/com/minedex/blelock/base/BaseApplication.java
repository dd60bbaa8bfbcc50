/*
 * Keeps the running Application as a static singleton set in onCreate, so self() returns null
 * before then; subclasses supply folder setup and then crash-handler setup, in that order.
 */
package com.minedex.blelock.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public abstract class BaseApplication extends Application {

    private static BaseApplication ins;

    @Override
    public void onCreate() {
        super.onCreate();
        ins= this;
        initAppFolders();
        initCrashHandler();
    }

    public static BaseApplication self()
    {
        return ins;
    }

    public Context getAppContext()
    {
        return ins;
    }

    public Resources getAppResources() { return ins.getResources();}

    public abstract void initAppFolders();
    public abstract void initCrashHandler();
}
