/*
 * Session request that stores a formula for one device type of a device.
 */
package com.renlarex.chl.webmsg;

/*
    设置设备公式的请求消息
 */
public class SetDeviceFormulaReqMsg extends BaseSessionReqMsg {
    private String deviceId;
    private int deviceType;
    private String formula;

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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
