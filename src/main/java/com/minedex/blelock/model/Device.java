/*
 * Represents one lock in two roles at once: a table row whose @Column fields are stored, and a
 * live scan result whose rssi, selected flag and BluetoothDevice are set while scanning. A
 * non-null BluetoothDevice is what makes isOnline true. Identity rests on uniqueId alone, because
 * equals and hashCode use only that field, so two instances for the same address match in lists
 * and sets whatever their other values. Parcelable writes every field, the uncolumned ones too, in
 * one fixed order that the Parcel constructor reads back. sortList puts online devices first,
 * strongest signal first, and offline ones after.
 */
package com.minedex.blelock.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.minedex.blelock.R;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.utils.JavaUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Device")
public class Device implements Parcelable {
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    @Column(name = "userId")
    private long userId;

    /**
     * Stays ROLE_UNKNOWN until a role is set. getRoleString names only the super and normal roles.
     */
    @Column(name = "userRole")
    private int userRole = BusinessConstants.ROLE_UNKNOWN;

    @Column(name = "name")
    private String name;    //设备蓝牙名字

    @Column(name = "nickName")
    private String nickName;    //昵称

    @Column(name = "uniqueId")
    private String uniqueId;   //设备MAC

    @Column(name = "password")
    private String password;   //设备密码

    @Column(name = "deviceVersion")
    private String deviceVersion;   //设备版本信息

    @Column(name = "userCount")
    private int userCount;

    /**
     * INVALID_UNLOCK_TIME marks "not yet read" and is shown as unknown, while 0 has its own
     * display string.
     */
    @Column(name = "unlockTime")
    private int unlockTime = BusinessConstants.INVALID_UNLOCK_TIME;

    private transient boolean selected;

    private transient int rssi;

    private BluetoothDevice bluetoothDevice;

    public Device() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both, or every later value is read into the wrong field.
     */
    protected Device(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        userRole = in.readInt();
        name = in.readString();
        nickName = in.readString();
        uniqueId = in.readString();
        password = in.readString();
        deviceVersion = in.readString();
        userCount = in.readInt();
        unlockTime = in.readInt();
        selected = in.readByte() != 0;
        rssi = in.readInt();
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public Device(String name, String uniqueId, boolean selected) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.selected = selected;
    }

    public Device(String name, String uniqueId) {
        this(name, uniqueId, false);
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * A non-null device replaces name with its reported name. Passing null takes the device
     * offline but keeps the old name, and rssi is stored either way.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        if (bluetoothDevice != null) {
            this.name = bluetoothDevice.getName();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRightName() {
        // A non-null nickname always wins. Otherwise the name comes from getName, which may fill
        // it from the BluetoothDevice.
        return nickName != null ? nickName : getName();
    }

    public String getName() {
        // Fills name lazily only while it is null. After that the cached value is returned even if
        // the BluetoothDevice later reports another name.
        if (name == null && bluetoothDevice != null) {
            name = bluetoothDevice.getName();
        }
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOnline() {
        return bluetoothDevice != null;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(int unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Compares only uniqueId through JavaUtil.equals. Name, role and every other field are
        // ignored, in step with hashCode, which gives 0 for a null uniqueId.
        if (o != null && o instanceof Device) {
            Device targetDev = (Device) o;
            result = JavaUtil.equals(uniqueId, targetDev.getUniqueId());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return uniqueId == null ? 0 : uniqueId.hashCode();
    }

    public String getAvatarPath() {
        String fileName;
        // With an address such as 12:34:56:78:9A:BC the file is 123456789ABC.jpg under
        // RESOURCE_DIR. Without one, id 5 gives dev5.jpg.
        if (uniqueId == null) {
            fileName = "dev" + getId();
        } else {
            fileName = uniqueId.replaceAll(":", "").trim();
        }
        Log.d("cwf", "getAvatarPath-----name=" + fileName);
        return AppConstants.RESOURCE_DIR + "/" + fileName + ".jpg";
    }

    public String getRoleString(Context context) {
        // ROLE_NEW_USER, ROLE_NEW_DEVICE, ROLE_UNKNOWN and any other value all get the role_unknow
        // string.
        if (getUserRole() == BusinessConstants.ROLE_SUPER) {
            return context.getString(R.string.role_manager);
        } else if (getUserRole() == BusinessConstants.ROLE_NORMAL) {
            return context.getString(R.string.role_normal);
        } else {
            return context.getString(R.string.role_unknow);
        }
    }

    public String getUnlockTimeStr(Context context) {
        // Any other value is shown as the number plus the unit string, for example 5 becomes "5 "
        // followed by the localized word for seconds.
        if (unlockTime == 0) {
            return context.getString(R.string.unlock_time_0);
        } else if(unlockTime == BusinessConstants.INVALID_UNLOCK_TIME) {
            return context.getString(R.string.unknow);
        } else {
            return String.valueOf(unlockTime) + " " + context.getString(R.string.second);
        }
    }

    public static void sortList(List<Device> deviceList) {
        // The list is reordered in place, so it must be mutable. A null or empty list is left
        // untouched.
        if (deviceList != null && !deviceList.isEmpty()) {
            int size = deviceList.size();
            List<Device> onList = new ArrayList<>();
            List<Device> offList = new ArrayList<>();
            // First split the list by isOnline, keeping the original order within each group. Only
            // the online group is sorted, because offline devices carry no fresh rssi.
            for (int i = 0; i < size; i++) {
                Device preDev = deviceList.get(i);
                if (preDev.isOnline()) {
                    onList.add(preDev);
                } else {
                    offList.add(preDev);
                }
            }

            int onSize = onList.size();
            // Selection sort by descending rssi. For each slot i, the inner loop finds the
            // strongest remaining device, with preDev tracking the best seen, and swaps it into
            // slot i. For example, rssi -70, -50, -60 ends as -50, -60, -70. Equal rssi values are
            // not guaranteed to keep their order.
            for (int i = 0; i < onSize - 1; i++) {
                Device preDev = onList.get(i);
                int dstPos = i;
                for (int ni = i + 1; ni < onSize; ni++) {
                    Device checkDev = onList.get(ni);
                    if (checkDev.getRssi() > preDev.getRssi()) {
                        dstPos = ni;
                        preDev = checkDev;
                    }
                }
                if (dstPos != i) {
                    Device preDev1 = onList.get(i);
                    Device checkDev = onList.get(dstPos);
                    onList.set(dstPos, preDev1);
                    onList.set(i, checkDev);
                }
            }

            // Rebuilds the caller's list as online devices followed by offline ones, so references
            // the caller holds to the list see the new order.
            deviceList.clear();
            deviceList.addAll(onList);
            deviceList.addAll(offList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. selected travels as a byte, 1 or 0, and
        // the BluetoothDevice as a nested Parcelable.
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeInt(userRole);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(uniqueId);
        dest.writeString(password);
        dest.writeString(deviceVersion);
        dest.writeInt(userCount);
        dest.writeInt(unlockTime);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(rssi);
        dest.writeParcelable(bluetoothDevice, flags);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild a Device from a Parcel, and
     * newArray supplies typed arrays for parcelled lists.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
