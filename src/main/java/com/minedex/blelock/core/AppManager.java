/*
 * A lazily created single instance, built under a class lock with a second null check; its clear()
 * does nothing.
 */
package com.minedex.blelock.core;

public class AppManager {
    private static AppManager ins;

    public static AppManager self() {
        if (ins == null) {
            synchronized (AppManager.class) {
                if (ins == null) {
                    ins = new AppManager();
                }
            }
        }
        return ins;
    }

    private AppManager() {

    }

    public void clear() {

    }

}
