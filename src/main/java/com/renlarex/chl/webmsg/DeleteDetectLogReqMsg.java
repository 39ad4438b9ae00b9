/*
 * Session request that names, by int recId, the detection log record to delete.
 */
package com.renlarex.chl.webmsg;

public class DeleteDetectLogReqMsg extends BaseSessionReqMsg {
    private int recId;

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }
}
