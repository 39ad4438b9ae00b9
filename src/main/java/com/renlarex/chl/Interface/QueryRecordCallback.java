/*
 * Declares one callback that receives a result code and the maintain search reply message.
 */
package com.renlarex.chl.Interface;

import com.renlarex.chl.webmsg.MaintainSearchResMsg;

public interface QueryRecordCallback {
    void queryRecordRes(int resCode, MaintainSearchResMsg msg);
}
