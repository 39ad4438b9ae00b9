/*
 * Reply carrying one pool's id and its detected values, plus the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.ExamValueFormat;

import java.util.List;

/*
    查询鱼塘检测日志的回复消息
 */
public class GetDetectLogResMsg extends BaseResMsg {
    private int poolId;
    private List<ExamValueFormat> indexValues;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public List<ExamValueFormat> getIndexValues() {
        return indexValues;
    }

    public void setIndexValues(List<ExamValueFormat> indexValues) {
        this.indexValues = indexValues;
    }
}
