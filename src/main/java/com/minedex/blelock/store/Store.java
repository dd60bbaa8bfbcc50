/*
 * Holds the signed-in user and that user's device list in one process-wide singleton. setUser
 * replaces both at once and clear drops both. Device lookup, update and removal all match on
 * uniqueId, so that id works as the list's key. toArguments and getDevice(Bundle) let screens pass
 * a device by its id alone and find it again in this list.
 */
package com.minedex.blelock.store;

import android.os.Bundle;

import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.utils.JavaUtil;

import java.util.ArrayList;
import java.util.List;

public final class Store {
    private static final Store INSTANCE = new Store();
    private User mUser;
    /**
     * Never reassigned, so the list handed out by getDeviceList is this live list and sees every
     * later change.
     */
    private List<Device> mDeviceList = new ArrayList<>();

    private static final String KEY_UNIQUEID = "uniqueId";

    public static Store self() {
        return INSTANCE;
    }

    private Store() {
    }

    public void clear() {
        mUser = null;
        mDeviceList.clear();
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Copies the given devices into the existing list; a null list leaves the list empty.
     */
    public void setUser(User user, List<Device> deviceList) {
        mUser = user;
        mDeviceList.clear();
        if (deviceList != null) {
            mDeviceList.addAll(deviceList);
        }
    }

    public boolean isLogined() {
        return mUser != null && !mUser.isOutdated();
    }

    public List<Device> getDeviceList() {
        return mDeviceList;
    }

    /**
     * Replaces the first entry with the same uniqueId in place, keeping its position, and
     * otherwise appends, so the list keeps one entry per id while it is built only this way.
     */
    public void saveOrUpdate(Device device) {
        int size = mDeviceList.size();
        for (int i = 0; i < size; i++) {
            Device tmp = mDeviceList.get(i);
            if (JavaUtil.equals(device.getUniqueId(), tmp.getUniqueId())) {
                mDeviceList.set(i, device);
                return;
            }
        }
        mDeviceList.add(device);
    }

    public Device getDevice(String uniqueId) {
        Device device = null;
        for (Device temp : mDeviceList) {
            if (JavaUtil.equals(temp.getUniqueId(), uniqueId)) {
                device = temp;
                break;
            }
        }
        return device;
    }

    public void removeDevice(Device device) {
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device d = mDeviceList.get(i);
            if (JavaUtil.equals(device.getUniqueId(), d.getUniqueId())) {
                mDeviceList.remove(i);
                return;
            }
        }
    }

    public String getAvatarPath() {
        // For a user with id 7 this gives RESOURCE_DIR + "/7.jpg"; with no user set it gives null.
        return mUser == null ? null : AppConstants.RESOURCE_DIR + "/" + mUser.getId() + ".jpg";
    }

    public Bundle toArguments(Device device) {
        Bundle arguments = new Bundle();
        if (device != null) {
            arguments.putString(KEY_UNIQUEID, device.getUniqueId());
        }
        return arguments;
    }

    /**
     * Resolves only against the current list, so it gives null once the device is removed or the
     * store is cleared.
     */
    public Device getDevice(Bundle bundle) {
        return bundle == null ? null : self().getDevice(bundle.getString(KEY_UNIQUEID));
    }
}
