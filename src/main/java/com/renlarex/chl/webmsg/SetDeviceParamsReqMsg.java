/*
 * Session request that stores a parameter string for one device type of a device.
 */
package com.renlarex.chl.webmsg;

/*
    设置设备参数的请求消息
 */
public class SetDeviceParamsReqMsg extends BaseSessionReqMsg {
    private String deviceId;
    private int deviceType;
    private String param;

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

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
