/*
 * Reply that adds a list of PoolDetectLogFromat entries to the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.PoolDetectLogFromat;

import java.util.List;

public class GetLatestDetectLogResMsg extends BaseResMsg {
    /**
     * Null until set; the setter stores the caller's list reference, so the caller's later changes
     * show through the getter.
     */
    private List<PoolDetectLogFromat> poolsList;

    public List<PoolDetectLogFromat> getPoolsList() {
        return poolsList;
    }

    public void setPoolsList(List<PoolDetectLogFromat> poolsList) {
        this.poolsList = poolsList;
    }
}
