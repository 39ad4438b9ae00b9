/*
 * Response to an add-task request that adds one string field, pas, to BleResMsg.
 */
package com.renlarex.chl.blemsg;

public class AddTaskResMsg extends BleResMsg {
    private String pas;

    public String getPas() {
        return pas;
    }

    public void setPas(String pas) {
        this.pas = pas;
    }

}
