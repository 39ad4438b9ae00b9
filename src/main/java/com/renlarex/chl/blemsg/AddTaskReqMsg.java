/*
 * Task request that adds the command type ct, the parameters p and the extra data ca to
 * BleReqMsg.
 */
package com.renlarex.chl.blemsg;

public class AddTaskReqMsg extends BleReqMsg {
    private int ct;
    private String p;
    private String ca;

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }
}
