/*
 * Holds an error report: app and partner ids, device properties and an error text, exposed through
 * plain getters and setters without checks. Unset ids read as 0, and unset references read as
 * null.
 */
package com.vn.lorradex.app.objects;

public class ErrorHandler {
    private long appId;
    private long partner;
    private DeviceProperties deviceProperties;
    private String error;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getPartner() {
        return partner;
    }

    public void setPartner(long partner) {
        this.partner = partner;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
