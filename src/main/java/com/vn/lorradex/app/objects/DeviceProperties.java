/*
 * Holds the device fields of a report as a plain bean: six strings for the OS, its version, the
 * device id, maker, brand and model, plus the screen size as a Dimension. Every field has a getter
 * and a setter, nothing is checked, and an unset field stays null.
 */
package com.vn.lorradex.app.objects;

/**
 * Device details sent with the app report and error reports.
 */
public class DeviceProperties {
    private String os;
    private String deviceId;
    private String osVersion;
    private String manufacturer;
    private String brand;
    private String model;
    /**
     * Built through Dimension's constructor, which takes the height before the width.
     */
    private Dimension dimension;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }
}
