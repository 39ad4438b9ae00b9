/*
 * Session request carrying the name of the pool to add.
 */
package com.renlarex.chl.webmsg;

/*
    添加鱼塘的请求消息
 */
public class AddPoolReqMsg extends BaseSessionReqMsg {
    private String poolName;

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }
}
