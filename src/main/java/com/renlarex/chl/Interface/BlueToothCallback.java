/*
 * Declares the callbacks for Bluetooth-side results: connection status, replies to setting and
 * querying parameters, task and Wi-Fi replies, a 485 command reply as text, device state, and a
 * stop carrying a state and a code.
 */
package com.renlarex.chl.Interface;

import com.renlarex.chl.blemsg.AddTaskResMsg;
import com.renlarex.chl.blemsg.BleResMsg;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.blemsg.GetParamsResMsg;

public interface BlueToothCallback {
    void bleConnected(boolean connected, boolean isDefault);
    void setParamRes(BleResMsg msg);
    void queryParamRes(GetParamsResMsg msg);
    void getExamRes(AddTaskResMsg msg);
    void setWifiRes(BleResMsg msg);
    void get485CmdRes(String str);
    void showDevState(GetDevStateResMsg msg);
    void stopTest(int state, int code);
}
