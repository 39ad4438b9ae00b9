/*
 * One pool in the pool list reply: id, name and type.
 */
package com.renlarex.chl.beans;

/**
 * Nothing is checked on set, and a field that is never set keeps 0 for id and type and null for
 * the name.
 */
public class PoolFormat {
    private int poolId;
    private String poolName;
    private int poolType;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public int getPoolType() {
        return poolType;
    }

    public void setPoolType(int poolType) {
        this.poolType = poolType;
    }
}
