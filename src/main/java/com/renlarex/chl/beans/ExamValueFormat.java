/*
 * One timestamped reading with a type code, value, id and a UI flag for showing a delete control;
 * comparison orders readings by tt alone.
 */
package com.renlarex.chl.beans;

public class ExamValueFormat implements Comparable<ExamValueFormat> {
    private long tt;
    private int it;
    private double iv;
    private int id;
    private boolean showDelete;

    public long getTt() {
        return tt;
    }

    public void setTt(long tt) {
        this.tt = tt;
    }

    public int getIt() {
        return it;
    }

    public void setIt(int it) {
        this.it = it;
    }

    public double getIv() {
        return iv;
    }

    public void setIv(double iv) {
        this.iv = iv;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sorts by ascending tt, so a smaller tt comes first: tt 100 against tt 200 gives -1, and
     * equal tt gives 0 whatever it, iv or id hold.
     */
    @Override
    public int compareTo(ExamValueFormat obj) {
        if (this.getTt() < obj.getTt()) {
            return -1;
        } else if (this.getTt() > obj.getTt()) {
            return 1;
        } else {
            return 0;
        }
    }
}
