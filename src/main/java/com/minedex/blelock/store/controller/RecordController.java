/*
 * Saves, pages through and deletes unlock records in the local database, keyed by the device's
 * uniqueId. Database errors are printed and not thrown, so a failed read returns null and a failed
 * write or delete gives no signal.
 */
package com.minedex.blelock.store.controller;

import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;
import com.minedex.blelock.model.User;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public final class RecordController {

    /**
     * Page size used when a caller asks for fewer than one row.
     */
    public static final int MAX_RESULT = 50;

    public static void saveRecord(Device device, User user, int result, int reason) {
        saveRecord(new UnlockRecord(device, user, result, reason));
    }

    public static void saveRecord(UnlockRecord model) {
        DbManager db = DbHelper.getDb();
        try {
            db.saveOrUpdate(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<UnlockRecord> getRecords(String uniqueId, int offset, int maxResult) {
        // Example: getRecords(id, -5, 0) queries with offset 0 and limit 50, while offset 50 with
        // limit 50 reads the second page.
        if (offset < 0) offset = 0;
        if (maxResult < 1) maxResult = MAX_RESULT;
        List<UnlockRecord> result = null;
        DbManager db = DbHelper.getDb();
        try {
            result = db.selector(UnlockRecord.class)
                    .where("uniqueId", "=", uniqueId)
                    .orderBy("unlockDtm", true)
                    .offset(offset)
                    .limit(maxResult)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void deleteRecords(Date beforeDtm) {
        DbManager db = DbHelper.getDb();
        try {
            // Removes every record strictly older than beforeDtm, whatever device it belongs to.
            WhereBuilder where = WhereBuilder.b("unlockDtm", "<", beforeDtm);
            db.delete(UnlockRecord.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecords(String uniqueId) {
        DbManager db = DbHelper.getDb();
        try {
            WhereBuilder where = WhereBuilder.b("uniqueId", "=", uniqueId);
            db.delete(UnlockRecord.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
