/*
 * Reads and writes devices through the xUtils DbManager from DbHelper. Each method prints a
 * DbException and returns instead of throwing, so callers see null, false or nothing.
 */
package com.minedex.blelock.store.controller;

import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public final class DeviceController {
    public static List<Device> getDeviceList(Long userId) {
        DbManager db = DbHelper.getDb();
        List<Device> result = null;
        try {
            // Stays null if the query throws, so callers must handle null as well as an empty
            // list.
            result = db.selector(Device.class).where("userId", "=", userId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveDevice(Device device) {
        boolean saved = false;
        DbManager db = DbHelper.getDb();
        try {
            db.saveOrUpdate(device);
            saved = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return saved;
    }

    public static void deleteDevice(Long id) {
        DbManager db = DbHelper.getDb();
        try {
            db.deleteById(Device.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
