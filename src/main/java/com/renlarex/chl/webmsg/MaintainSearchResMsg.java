/*
 * Reply that adds a list of PoolRecordItem entries to what it inherits from BaseResultMsg.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.PoolRecordItem;

import java.util.List;

/*
    查看一个鱼塘的养殖更新的回复消息
 */
public class MaintainSearchResMsg extends BaseResultMsg {
    /**
     * Null until set; the setter stores the given list reference, so the getter returns that same
     * list.
     */
    private List<PoolRecordItem> recordList;

    public List<PoolRecordItem> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<PoolRecordItem> recordList) {
        this.recordList = recordList;
    }
}
