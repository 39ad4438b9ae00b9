/*
 * Holds a device name paired with a flag; the flag's setter takes its value under a different
 * parameter name but stores it unchanged.
 */
package com.renlarex.chl.beans;

public class BleDeviceFormat {
    private String bleName;
    private boolean isDoubleDevice;

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public boolean isDoubleDevice() {
        return isDoubleDevice;
    }

    public void setDoubleDevice(boolean deviceTypeValue) {
        this.isDoubleDevice = deviceTypeValue;
    }
}
