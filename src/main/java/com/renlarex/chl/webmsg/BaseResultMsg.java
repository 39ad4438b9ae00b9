/*
 * Base reply that holds one int result field, where 0 means success.
 */
package com.renlarex.chl.webmsg;

public class BaseResultMsg {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
