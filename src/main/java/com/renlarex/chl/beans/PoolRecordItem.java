/*
 * Holds one maintenance record for a pool: a long maintainTime and two free-text descriptions,
 * with no validation or formatting of the time value.
 */
package com.renlarex.chl.beans;

public class PoolRecordItem {
    private long maintainTime;
    private String poolDesc;
    private String drugDesc;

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
