/*
 * Session request that uploads a log text of a device and user, with its type and time.
 */
package com.renlarex.chl.webmsg;

/*
    上传运行日志的请求消息
 */
public class SendRunningLogReqMsg extends BaseSessionReqMsg {
    /**
     * Carries a userId of its own next to the inherited session, plus the id of the device the log
     * belongs to.
     */
    private String deviceId;
    private String userId;
    /**
     * Kind of log as an int code, then the log text itself and its time as a long; nothing here
     * limits the text's length.
     */
    private int logType;
    private String log;
    private long time;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
