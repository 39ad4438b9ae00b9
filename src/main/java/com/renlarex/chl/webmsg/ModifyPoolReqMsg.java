/*
 * Session request that renames the pool with the given id.
 */
package com.renlarex.chl.webmsg;

/*
    修改鱼塘信息的请求消息
 */
public class ModifyPoolReqMsg extends BaseSessionReqMsg {
    private int poolId;
    private String poolName;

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
}
