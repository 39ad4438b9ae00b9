/*
 * Session request carrying one device's detection upload: its string id, an int type, a long time
 * and the list of detected values.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.DetectValueFormat;

import java.util.List;

/*
    手机端上传设备的检测结果的请求消息
 */
public class UploadExamResReqMsg extends BaseSessionReqMsg {
    /**
     * Null until set; nothing here checks its format.
     */
    private String deviceId;    // 设备id号
    private int deviceType;     // 设备类型
    /**
     * Stored as given with no unit fixed here; it is 0 when unset.
     */
    private long time;      // 设备检测数据上传时间
    /**
     * Holds the caller's list by reference and is null until setValueList is called, so readers
     * have to handle a missing list.
     */
    private List<DetectValueFormat> valueList;  // 设备检测数值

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
}
