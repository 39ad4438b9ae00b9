/*
 * Base reply of the Bluetooth test device: message type t, device type dt, result r, command
 * type ct and left time lt.
 */
package com.renlarex.chl.blemsg;

public class BleResMsg {
    private int t;
    private int dt;
    private int r;
    private int ct;
    private int lt;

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

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public int getLt() {
        return lt;
    }

    public void setLt(int lt) {
        this.lt = lt;
    }
}
