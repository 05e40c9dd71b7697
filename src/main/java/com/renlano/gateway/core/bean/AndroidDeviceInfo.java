/*
 * Mutable holder of device and app details with plain accessors. Unset strings stay null and
 * sdkInt stays 0 until a setter runs.
 */
package com.renlano.gateway.core.bean;

/**
 * Device and app information, filled by DeviceInfoHelper.
 */
public class AndroidDeviceInfo {
    /**
     * No setter checks its value, so null and empty strings are kept exactly as given.
     */
    private String deviceId;
    private String brand;
    private String model;
    private int sdkInt;
    private String packageName;
    private String appVersionName;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    @Override
    public String toString() {
        // Every field is printed, with string fields in single quotes; a null field prints as
        // 'null', for example deviceId='null'.
        return "AndroidDeviceInfo{deviceId='" + deviceId + "', brand='" + brand + "', model='" + model
                + "', sdkInt=" + sdkInt + ", packageName='" + packageName + "', appVersionName='" + appVersionName + "'}";
    }
}
