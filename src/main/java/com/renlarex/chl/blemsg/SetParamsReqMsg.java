/*
 * Parameter write request that adds the parameter string p to BleReqMsg.
 */
package com.renlarex.chl.blemsg;

public class SetParamsReqMsg extends BleReqMsg {
    private String p;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
