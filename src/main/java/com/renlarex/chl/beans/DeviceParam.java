/*
 * Pairs an int device type with a parameter string; DeviceUtil maps such type numbers to slot
 * indices in CommonData's device array.
 */
package com.renlarex.chl.beans;

public class DeviceParam {
    private int deviceType;
    private String param;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
