/*
 * Session request reporting one maintenance operation done on a device at a time.
 */
package com.renlarex.chl.webmsg;

/*
    上报设备维护操作的请求消息
 */
public class MaintainReqMsg extends BaseSessionReqMsg {
    /**
     * Device and device type that the maintenance was done on; deviceId is a string while
     * deviceType is an int code.
     */
    private String deviceId;
    private int deviceType;
    /**
     * When the operation happened, as a long; maintainType tells which operation was done, and
     * both read 0 when unset.
     */
    private long time;
    private int maintainType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMaintainType() {
        return maintainType;
    }

    public void setMaintainType(int maintainType) {
        this.maintainType = maintainType;
    }
}
