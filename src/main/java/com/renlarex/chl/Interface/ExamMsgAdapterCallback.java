/*
 * Declares the callbacks for web replies: login, results of setting and querying formulas and
 * device parameters, upload and maintain result codes, and error text, some with a Context to act
 * on.
 */
package com.renlarex.chl.Interface;

import android.content.Context;

import com.renlarex.chl.webmsg.GetDeviceParamsResMsg;
import com.renlarex.chl.webmsg.LoginResMsg;
import com.renlarex.chl.webmsg.QueryFormulaResMsg;

public interface ExamMsgAdapterCallback {
    void onLoginRes(Context context, LoginResMsg msg);
    void OnDeviceFormulaSetted(int resCode);
    void OnDeviceParamsQuery(GetDeviceParamsResMsg msg);
    void OnDevicFormulaQuery(Context context, QueryFormulaResMsg msg);
    void OnDeviceParamsSetted(int resCode);
    void showErrMsg(Context context, String err);
    void UploadRes(Context context, int resCode);
    void getMaintainRes(int resCode);
}
