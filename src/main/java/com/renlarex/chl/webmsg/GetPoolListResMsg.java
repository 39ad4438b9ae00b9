/*
 * Reply that adds a list of PoolFormat entries to the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.PoolFormat;

import java.util.List;

/*
    获取当前商家的鱼塘列表的回复消息
 */
public class GetPoolListResMsg extends BaseResMsg {
    /**
     * Null until set; the setter stores the given list reference, so the getter returns that same
     * list.
     */
    private List<PoolFormat> poolFormats;

    public List<PoolFormat> getPoolFormats() {
        return poolFormats;
    }

    public void setPoolFormats(List<PoolFormat> poolFormats) {
        this.poolFormats = poolFormats;
    }
}
