/*
 * Session request for the parameters of the listed device types of one device.
 */
package com.renlarex.chl.webmsg;

import java.util.List;

/*
    获取设备参数的请求消息
 */
public class GetDeviceParamsReqMsg extends BaseSessionReqMsg {
    private String deviceId;
    private List<Integer> deviceTypeList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<Integer> getDeviceTypeList() {
        return deviceTypeList;
    }

    public void setDeviceTypeList(List<Integer> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }
}
