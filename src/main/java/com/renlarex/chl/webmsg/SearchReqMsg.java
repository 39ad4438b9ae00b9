/*
 * Session request for one pool's maintenance records between startTime and endTime.
 */
package com.renlarex.chl.webmsg;

/*
    查看一个鱼塘的养殖记录的请求消息
 */
public class SearchReqMsg extends BaseSessionReqMsg {
    /**
     * Pool whose records are searched; an int, so 0 when unset.
     */
    private int poolId;
    /**
     * The start of the span is named startTime here but beginTime in GetDetectLogReqMsg, so the
     * two requests' fields do not share names.
     */
    private long startTime;
    private long endTime;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
