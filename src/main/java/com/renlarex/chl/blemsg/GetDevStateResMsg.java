/*
 * Device-state response built on BleResMsg, with string fields dl, res, pas, ca and rt and int
 * fields ws and err.
 */
package com.renlarex.chl.blemsg;

public class GetDevStateResMsg extends BleResMsg {
    /**
     * dl and ws are public and also have accessors, so code may read or write them either way; the
     * other fields are reachable only through their getters and setters.
     */
    public String dl;
    public int ws;
    private int err;
    private String res;
    private String pas;
    private String ca;
    private String rt;

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public int getWs() {
        return ws;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getPas() {
        return pas;
    }

    public void setPas(String pas) {
        this.pas = pas;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

}
