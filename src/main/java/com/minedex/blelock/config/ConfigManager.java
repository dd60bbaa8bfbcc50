/*
 * Keeps the current user and the shake-unlock settings in one process-wide instance. That instance
 * is read from CONFIG_PATH on first use and written back there after each setter. self() loads the
 * file through FileParser and falls back to a fresh object with defaults when nothing loads.
 * reset() drops the instance and deletes the file, so the next self() starts over. To write the
 * file once instead of once per setter, call setAutoSave(false) before a run of setters and
 * saveConfig() after it.
 */
package com.minedex.blelock.config;

import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.model.User;
import com.minedex.blelock.utils.FileParser;
import com.minedex.blelock.utils.FileUtil;

/**
 * 配置管理类.所有的默认配置
 * 或本地保存的要通过此类来获取
 *
 */
public class ConfigManager {
    private static ConfigManager mInstance;

    public static ConfigManager self() {
        if (mInstance == null) {
            mInstance = FileParser.load(AppConstants.CONFIG_PATH,
                    ConfigManager.class);
            if (null == mInstance) {
                mInstance = new ConfigManager();
            }
        }
        return mInstance;
    }

    public void reset() {
        mInstance = null;
        FileUtil.deleteFile(AppConstants.CONFIG_PATH);
    }

    /**
     * Only trySaveLocal reads this flag. It is true by default, and saveConfig turns it back on
     * after every write.
     */
    private transient boolean autoSave = true;

    private ConfigManager() {
        //---------------default-------------
    }

    //------------------------------------logic--------------------------------------
    private Long mCurUserId;
    private String mCurUserName;
    private boolean shakeUnlock;
    private int mShakeThreshold = AppConstants.SHAKE_THRESHOLD_LOW;

    public void load() {

    }

    public Long getCurUserId() {
        return mCurUserId;
    }

    public String getCurUserName() {
        return mCurUserName;
    }

    public void setCurUser(User user) {
        if (user == null) {
            mCurUserId = null;
        } else {
            mCurUserId = user.getId();
            mCurUserName = user.getUserName();
        }
        trySaveLocal();
    }

    public boolean isShakeUnlock() {
        return shakeUnlock;
    }

    public void setShakeUnlock(boolean shakeUnlock) {
        this.shakeUnlock = shakeUnlock;
        trySaveLocal();
    }

    public int getShakeThreshold() {
        return mShakeThreshold;
    }

    public void setShakeThreshold(int shakeThreshold) {
        this.mShakeThreshold = shakeThreshold;
        trySaveLocal();
    }

    //---------------------------------handleConfig---------------------------------
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    private void trySaveLocal() {
        if (autoSave) {
            saveConfig();
        }
    }

    public void saveConfig() {
        FileParser.save(AppConstants.CONFIG_PATH, mInstance);
        autoSave = true;
    }

}
