/*
 * Event codes sent through MessageService to business modules. The header asks that each value be
 * unique, and MessageService keeps one further value for its own loop ticks.
 */
package com.minedex.blelock.common;

/**
 * 核心框架相关常量
 * event 值的定义规范：确保唯一性
 *
 */

public final class CoreConstants {
    //activity.onResume
    public static final int EVENT_ACTIVITY_RESUME = 2017041901;
    public static final int EVENT_ENABLE_BLE = 2017102701;
    public static final int EVENT_SHOW_MAIN = 2017072701;
    public static final int EVENT_SHOW_LOGIN = 2017072702;
    public static final int EVENT_ACCOUNT_QUIT = 2017072703;
    public static final int EVENT_APP_RESET = 2017072704;

    //通知摇一摇开锁的广播
    public static final int EVENT_SHAKE_UNLOCK = 2017080901;
}
