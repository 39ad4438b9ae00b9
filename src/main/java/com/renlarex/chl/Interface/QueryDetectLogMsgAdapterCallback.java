/*
 * Declares callbacks for a detect-log query reply, a delete result code and error text.
 */
package com.renlarex.chl.Interface;

import com.renlarex.chl.webmsg.GetDetectLogResMsg;

public interface QueryDetectLogMsgAdapterCallback {
    void getDetectLogRes(GetDetectLogResMsg msg);
    void getDeleteDetectLogRes(int resCode);
    void showErrMsg(String err);
}
