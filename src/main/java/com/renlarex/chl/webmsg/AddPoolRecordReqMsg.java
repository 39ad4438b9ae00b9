/*
 * Carries a request to add a record to one pool: the pool id, a time, a description and a drug
 * note, plus the fields it inherits from BaseSessionReqMsg.
 */
package com.renlarex.chl.webmsg;

public class AddPoolRecordReqMsg extends BaseSessionReqMsg {
    private int poolId;        // 添加养殖记录的鱼塘的id
    /**
     * Stored as given with no unit fixed here; it is 0 until setMaintainTime is called.
     */
    private long maintainTime;  // 添加时间
    /**
     * Both text fields stay null unless set, and the setters accept any value without checks.
     */
    private String poolDesc;    // 描述
    private String drugDesc;    // 用药

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public long getMaintainTime() {
        return maintainTime;
    }

    public void setMaintainTime(long maintainTime) {
        this.maintainTime = maintainTime;
    }

    public String getPoolDesc() {
        return poolDesc;
    }

    public void setPoolDesc(String poolDesc) {
        this.poolDesc = poolDesc;
    }

    public String getDrugDesc() {
        return drugDesc;
    }

    public void setDrugDesc(String drugDesc) {
        this.drugDesc = drugDesc;
    }
}
