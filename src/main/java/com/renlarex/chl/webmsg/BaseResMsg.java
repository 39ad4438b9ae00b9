/*
 * Base reply that holds one int result code for its subclasses to inherit.
 */
package com.renlarex.chl.webmsg;

public class BaseResMsg {
    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
