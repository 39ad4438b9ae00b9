/*
 * One device type's formula in the formula query reply.
 */
package com.renlarex.chl.beans;

public class FormulaFormat {
    private int deviceType;
    private String formula;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
