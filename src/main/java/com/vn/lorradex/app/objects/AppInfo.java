/*
 * Holds the fields of the app report as a plain bean: the app's id, type, package name, version
 * code and refer value, with the device's details nested as a DeviceProperties that in turn nests
 * the screen's Dimension. Each field has a getter and a setter; nothing is checked or derived.
 */
package com.vn.lorradex.app.objects;

/**
 * The app report sent on every MainActivity resume.
 */
public class AppInfo {
    /**
     * A long, while versionCode is an int.
     */
    private long appId;
    private String appType;
    private String packageName;
    private int versionCode;
    private String refer;
    private DeviceProperties deviceProperties;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }
}
