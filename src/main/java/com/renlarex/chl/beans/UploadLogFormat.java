/*
 * Packages a batch of DetectValueFormat results for upload, together with a device id string, a
 * device index and a long time value.
 */
package com.renlarex.chl.beans;

import java.util.List;

public class UploadLogFormat {
    private String deviceId;
    private int deviceIndex;
    private long ti;

    /**
     * Stored by reference without copying, and null until setValueList is called.
     */
    private List<DetectValueFormat> valueList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<DetectValueFormat> getValueList() {
        return valueList;
    }

    public void setValueList(List<DetectValueFormat> valueList) {
        this.valueList = valueList;
    }

    public long getTi() {
        return ti;
    }

    public void setTi(long time) {
        this.ti = time;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }
}
