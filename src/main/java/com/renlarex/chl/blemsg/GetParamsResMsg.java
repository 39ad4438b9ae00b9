/*
 * Reply to a parameter query that adds the parameter string p to BleResMsg.
 */
package com.renlarex.chl.blemsg;

public class GetParamsResMsg extends BleResMsg {
    private String p;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
