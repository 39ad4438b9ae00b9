/*
 * Session request carrying the id of the pool to delete; the id is 0 until set.
 */
package com.renlarex.chl.webmsg;

/*
    删除一个鱼塘的请求消息
 */
public class DeletePoolReqMsg extends BaseSessionReqMsg {
    private int poolId;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }
}
