/*
 * Carries one detection result: an index type, a pool id, a numeric value, the raw text it came
 * from, and two sets of red, green and blue integers. Instances are gathered into the value list
 * of UploadLogFormat for upload.
 */
package com.renlarex.chl.beans;

public class DetectValueFormat {
    private int indexType;

    /**
     * Each channel is a plain int and no range is enforced here, so any limit on colour values
     * must be applied where these fields are filled.
     */
    private int preRed;
    private int preGreen;
    private int preBlue;

    private int afterRed;
    private int afterGreen;
    private int afterBlue;

    private int poolId;

    /**
     * value and originValues are set independently, and nothing here keeps them consistent with
     * each other or with the colour fields.
     */
    private double value;
    private String originValues;

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getOriginValues() {
        return originValues;
    }

    public void setOriginValues(String originValues) {
        this.originValues = originValues;
    }

    public int getPreRed() {
        return preRed;
    }

    public void setPreRed(int preRed) {
        this.preRed = preRed;
    }

    public int getPreGreen() {
        return preGreen;
    }

    public void setPreGreen(int preGreen) {
        this.preGreen = preGreen;
    }

    public int getPreBlue() {
        return preBlue;
    }

    public void setPreBlue(int preBlue) {
        this.preBlue = preBlue;
    }

    public int getAfterRed() {
        return afterRed;
    }

    public void setAfterRed(int afterRed) {
        this.afterRed = afterRed;
    }

    public int getAfterGreen() {
        return afterGreen;
    }

    public void setAfterGreen(int afterGreen) {
        this.afterGreen = afterGreen;
    }

    public int getAfterBlue() {
        return afterBlue;
    }

    public void setAfterBlue(int afterBlue) {
        this.afterBlue = afterBlue;
    }

}
