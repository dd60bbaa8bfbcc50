/*
 * Builds one lazily created xUtils database configuration and hands out DbManager instances for
 * it, plus a helper that creates a model's table when it is missing. getDb always goes through
 * getDaoConfig, so the name, directory, version and upgrade hook are set before any database is
 * opened.
 */
package com.minedex.blelock.libs;

import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbHelper {
    private static DbManager.DaoConfig daoConfig;
    public static DbManager.DaoConfig getDaoConfig() {
        if(daoConfig==null){
            daoConfig = new DbManager.DaoConfig()
                    .setAllowTransaction(true)
                    .setDbName("blelock.db")
                    .setDbDir(new File(AppConstants.LOCAL_DIR))
                    .setDbVersion(2017101503)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // oldVersion and newVersion are ignored, so the same two column
                            // additions run on every upgrade. Each helper catches its own
                            // DbException, so a failure adding errorCode does not stop
                            // deviceVersion from being added.
                            upgradeUnlockRecord(db);
                            upgradeDevice(db);
                        }
                    });
        }
        return daoConfig;
    }

    private static void upgradeUnlockRecord(DbManager db){
        try {
            db.addColumn(UnlockRecord.class,"errorCode");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    private static void upgradeDevice(DbManager db){
        try {
            db.addColumn(Device.class,"deviceVersion");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DbManager getDb(){
        return x.getDb(getDaoConfig());
    }

    /**
     * Issues CREATE TABLE only when the table does not exist yet, so repeated calls are harmless.
     * A DbException is printed and swallowed, and the caller gets no signal.
     */
    public static void createTable(Class<?> table){
        DbManager db = getDb();
        try {
            TableEntity<?> tableEntity = db.getTable(table);
            // 判断表是否已经存在
            if (!tableEntity.tableIsExist()) {
                SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(tableEntity);
                db.execNonQuery(sqlInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
