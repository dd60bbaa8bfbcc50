/*
 * Holds the lock's business codes: the device name to look for, connection result codes, unlock
 * result codes, the device password length and user role codes.
 */
package com.minedex.blelock.common;

/**
 * 业务相关常量
 *
 */

public final class BusinessConstants {
	/**
	 * 选择连接一把密码锁
	 */
	public static final String FILTER_DEVICE = "Nordic_BLEM822";

	/**
	 * 未知结果
	 */
	public static final int RESULT_UNKNOWN = -1;
	/**
	 * 可以连接无需密码
	 */
	public static final int RESULT_SUCCEED = 0;
	/**
	 * 不能连接
	 */
	public static final int RESULT_CONNECT_FAILED = 1;
	/**
	 * 密码错误需要重连
	 */
	public static final int RESULT_WRONG_PASSWORD = 2;
	/**
	 * Sits between RESULT_WRONG_PASSWORD and RESULT_DEVICE_RESET, so the RESULT_ codes run from 0
	 * to 4, with -1 for an unknown outcome.
	 */
	public static final int RESULT_BUSINESS_FAILED = 3;
	/**
	 * 需要设置密码
	 */
	public static final int RESULT_DEVICE_RESET = 4;
//---------------------------------------------------------------------------------

	public static final int RST_UNLOCK_SUCCEED = 0;
	/**
	 * The RST_ unlock codes are a separate set from RESULT_, so the values 0 and 1 mean different
	 * things in each set.
	 */
	public static final int RST_UNLOCK_FAILED = 1;

	public static final int INVALID_UNLOCK_TIME = -1;

	public static final int DEV_PWD_LEN = 6;

	/**
	 * 未知
	 */
	public final static int ROLE_UNKNOWN = -1;
	/**
	 * 新设备
	 */
	public final static int ROLE_NEW_DEVICE = 0;
	/**
	 * 超级用户
	 */
	public final static int ROLE_SUPER = 1;
	/**
	 * 普通用户
	 */
	public final static int ROLE_NORMAL = 2;
	/**
	 * 新用户
	 */
	public final static int ROLE_NEW_USER = 3;
}
