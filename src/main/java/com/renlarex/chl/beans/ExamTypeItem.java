/*
 * Groups readings of one type code: the code, the newest timestamp and value, and a list of
 * ExamValueFormat entries.
 */
package com.renlarex.chl.beans;

import java.util.List;

public class ExamTypeItem {
    private int it;
    private long newestTime;
    private double newestValue;
    /**
     * The list is kept as passed, not copied, and stays null until setValues is called; newestTime
     * and newestValue are separate fields and are not derived from it.
     */
    private List<ExamValueFormat> values;

    public int getIt() {
        return it;
    }

    public void setIt(int type) {
        this.it = type;
    }

    public long getNewestTime() {
        return newestTime;
    }

    public void setNewestTime(long newestTime) {
        this.newestTime = newestTime;
    }

    public double getNewestValue() {
        return newestValue;
    }

    public void setNewestValue(double newestValue) {
        this.newestValue = newestValue;
    }

    public List<ExamValueFormat> getValues() {
        return values;
    }

    public void setValues(List<ExamValueFormat> values) {
        this.values = values;
    }
}
