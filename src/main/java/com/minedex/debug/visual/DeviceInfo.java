package com.minedex.debug.visual;

/**
 * Device details shown at the top of the debug overlay.
 */
public class DeviceInfo {
    /**
     * The class has no setters or constructor, so every getter returns null unless the fields are
     * filled by reflection.
     */
    private String id;
    private String address;
    private String softwareversionname;
    private String managerid;
    private String managername;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getSoftwareversionname() {
        return softwareversionname;
    }

    public String getManagerid() {
        return managerid;
    }

    public String getManagername() {
        return managername;
    }
}
