package com.minedex.blelock.model;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An account kept on the phone.
 */
@Table(name = "User")
public class User {
    /**
     * A login stays valid this long after lastLoginDtm: 30 days.
     */
    private static final long LOGIN_VALID_MS = 30L * 24 * 60 * 60 * 1000;

    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    @Column(name = "userName")
    private String userName;

    @Column(name = "password")
    private String password;

    @Column(name = "lastLoginDtm")
    private Date lastLoginDtm;

    public User() {

    }

    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * This is 0 until the database assigns an id on save.
     */
    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setLastLoginDtm(Date lastLoginDtm) {
        this.lastLoginDtm = lastLoginDtm;
    }

    /**
     * True when there is no last login time or it is more than 30 days ago.
     */
    public boolean isOutdated() {
        // A login 31 days ago is outdated. Exactly 30 days ago is still valid, since the test is
        // strictly greater.
        return lastLoginDtm == null
                || System.currentTimeMillis() - lastLoginDtm.getTime() > LOGIN_VALID_MS;
    }
}
