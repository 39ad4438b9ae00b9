/*
 * One pool as the screens hold it: id, name and type, whether its detection log is loaded and
 * its row expanded, and the log grouped per exam type.
 */
package com.renlarex.chl.beans;

import java.util.ArrayList;
import java.util.List;

public class PoolItem {
    private int poolId;
    private String poolName;
    private int poolType;
    /**
     * Both flags start false, so a new item is neither loaded nor expanded.
     */
    private boolean loaded;
    private boolean expanded;
    /**
     * Starts as an empty list rather than null, so findExamTypeItemByIt on a new item simply
     * returns null.
     */
    private List<ExamTypeItem> examTypeList = new ArrayList<>();

    public int getPoolId() {
        return poolId;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public int getPoolType() {
        return poolType;
    }

    public void setPoolType(int poolType) {
        this.poolType = poolType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<ExamTypeItem> getExamTypeList() {
        return examTypeList;
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes to it show here too.
     */
    public void setExamTypeList(List<ExamTypeItem> examTypeList) {
        this.examTypeList = examTypeList;
    }

    /**
     * Linear scan by index type: if it repeats, the first matching item wins, and null means none
     * matched.
     */
    public ExamTypeItem findExamTypeItemByIt(int it) {
        for (ExamTypeItem item : examTypeList) {
            if (item.getIt() == it)
                return item;
        }
        return null;
    }
}
