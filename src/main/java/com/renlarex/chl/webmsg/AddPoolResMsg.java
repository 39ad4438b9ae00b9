/*
 * Reply giving the id of the newly created pool, plus the inherited result code.
 */
package com.renlarex.chl.webmsg;

/*
    添加鱼塘的回复消息
 */
public class AddPoolResMsg extends BaseResMsg {
    /**
     * Stays 0 if never set.
     */
    private int poolId; // 新建的鱼塘的id

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }
}
