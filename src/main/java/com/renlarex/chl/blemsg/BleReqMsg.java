/*
 * Base request to the Bluetooth test device: protocol version v, message type t and device
 * type dt.
 */
package com.renlarex.chl.blemsg;

public class BleReqMsg {
    private int v;
    private int t;
    private int dt;

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }
}
