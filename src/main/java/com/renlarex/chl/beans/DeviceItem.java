/*
 * Mutable per-device state held in CommonData's nine-slot array. Fields are public and written
 * directly, and CommonData sets their starting values, including a 2 by 5 resValues.
 */
package com.renlarex.chl.beans;

public class DeviceItem {
    public int status;           // -1:device disconnected; 0, 2, 3: idle; 1, 4, 5, 6, 7: on work
    public int leftTime;
    public int queryErrTimes;    // continuous query error times
    public boolean onSetTaskProc;
    public int setTaskCmdType;
    public int setTaskTimes;
    public double[][] resValues;
    public int examTimes;       //检测次数
    public boolean paramSetted;
    public String paramString; //用于记录状态查询的返回参数
}
