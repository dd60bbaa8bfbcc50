/*
 * Finds and creates users in the local database through DbHelper's DbManager. Any DbException is
 * printed and turned into a null result.
 */
package com.minedex.blelock.store.controller;

import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.User;

import java.util.Calendar;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public final class UserController {
    public static User login(String userName, String pwd) {
        User result = null;
        DbManager db = DbHelper.getDb();
        try {
            // Both name and password must match the stored columns exactly; findFirst gives null
            // when no row does.
            result = db.selector(User.class).where("userName", "=", userName).and("password", "=", pwd).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static User register(String userName, String pwd) {
        User result = null;
        DbManager db = DbHelper.getDb();
        try {
            result = new User(userName, pwd);
            // Set before the save, so the stored row has a login time from the start.
            result.setLastLoginDtm(Calendar.getInstance().getTime());
            db.saveOrUpdate(result);
        } catch (DbException e) {
            e.printStackTrace();
            // Drops the unsaved object, so a failed save reads as null, the same as a failed
            // lookup.
            result = null;
        }
        return result;
    }

    public static User getUser(String userName) {
        User result = null;
        DbManager db = DbHelper.getDb();
        try {
            result = db.selector(User.class).where("userName", "=", userName).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static User getUser(Long id) {
        User result = null;
        DbManager db = DbHelper.getDb();
        try {
            result = db.selector(User.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
}
