/*
 * Session request for one pool's detection log between beginTime and endTime.
 */
package com.renlarex.chl.webmsg;

/*
    查询鱼塘检测日志的请求消息
 */
public class GetDetectLogReqMsg extends BaseSessionReqMsg {
    /**
     * Pool whose log is asked for; as an int it stays 0 if setPoolId is never called.
     */
    private int poolId;
    /**
     * Bounds of the requested span, stored exactly as set; this class neither orders nor converts
     * them.
     */
    private long beginTime;
    private long endTime;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
