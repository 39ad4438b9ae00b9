/*
 * Reply that adds a list of DeviceParam entries to the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.DeviceParam;

import java.util.List;

/*
    获取当前设备返回当前所有设备参数的回复消息
 */
public class GetDeviceParamsResMsg extends BaseResMsg {
    /**
     * Package-private, unlike the other fields, and null until set; the setter keeps the caller's
     * list reference rather than a copy.
     */
    List<DeviceParam> paramsList;

    public List<DeviceParam> getParamsList() {
        return paramsList;
    }

    public void setParamsList(List<DeviceParam> paramsList) {
        this.paramsList = paramsList;
    }
}
