package com.minedex.blelock.model;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One unlock attempt on a lock.
 */
@Table(name = "UnlockRecord")
public class UnlockRecord {
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    @Column(name = "uniqueId")
    private String uniqueId;    //设备MAC

    @Column(name = "userId")
    private long userId;

    @Column(name = "userName")
    private String userName;

    @Column(name = "result")
    private int result;     //0 成功, 1 失败

    @Column(name = "errorCode")
    private int errorCode;  //开锁结果码

    @Column(name = "unlockDtm")
    private Date unlockDtm;

    /**
     * No-argument constructor for the xUtils database to build rows.
     */
    public UnlockRecord() {

    }

    /**
     * A record of an attempt made now on device by user (null when no one is logged in); result
     * is 0 for success and 1 for failure, reason the unlock result code.
     */
    public UnlockRecord(Device device, User user, int result, int reason) {
        // A null device or user leaves those columns at their defaults: null strings and userId 0.
        if (device != null) {
            this.uniqueId = device.getUniqueId();
        }
        if (user != null) {
            this.userId = user.getId();
            this.userName = user.getUserName();
        }
        this.result = result;
        this.errorCode = reason;
        // The time is taken when the record is built, not when it is saved.
        this.unlockDtm = new Date();
    }

    public String getUserName() {
        return userName;
    }

    public int getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Date getUnlockDtm() {
        return unlockDtm;
    }
}
