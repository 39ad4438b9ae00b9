/*
 * Flat list row pairing a pool (pId, nodeId, poolName) with one reading in tt, it and iv, which
 * mirror the names and types of ExamValueFormat's fields.
 */
package com.renlarex.chl.beans;

public class PoolNewestValueList {

    private int pId;
    private int nodeId;
    /**
     * viewType and expanded are plain values for whatever adapter renders these rows; nothing here
     * ties expanded to viewType or checks viewType's range.
     */
    private int viewType;
    private String poolName;
    private long tt;
    private int it;
    private double iv;

    private boolean expanded;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getTt() {
        return tt;
    }

    public void setTt(long tt) {
        this.tt = tt;
    }

    public int getIt() {
        return it;
    }

    public void setIt(int it) {
        this.it = it;
    }

    public double getIv() {
        return iv;
    }

    public void setIv(double iv) {
        this.iv = iv;
    }
}
