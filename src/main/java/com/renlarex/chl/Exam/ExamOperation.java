/*
 * Keeps a static table of device operations, each holding a server code and a display name, and
 * indexed by the TASK_* constants. ExamOperationsInit must run before any lookup, because it
 * creates the table and resets the current operation to TASK_EXAM. The getters translate between
 * table index, server code and name.
 */
package com.renlarex.chl.Exam;

import android.view.View;

import java.util.ArrayList;

public class ExamOperation {
    public static final int TASK_EXAM = 0;
    static final int TASK_CLEAN_DEVICE = 1;
    static final int TASK_CALIBRATION = 2;
    static final int TASK_PH_CALIBRATION = 3;
    static final int TASK_CHANGE_REAGENTS = 4;
    /**
     * Sets the table size, so it must equal the number of TASK_* indices filled in by
     * ExamOperationsInit.
     */
    static final int TASK_TYPE_COUNTS = 5;

    static final int PARAM_PH_TEST_ID = 6;
    static final int PARAM_AM_HEAT_MIN = 7;
    static final int PARAM_AM_NIT_TEST_ID = 16;

    private static Operation[] operations;
    private static int oprType;

    private final static int[] empty_task_param = new int[0];

    private static ArrayList<View> paramViews = new ArrayList<>();     // 参数显示控件

    public static void ExamOperationsInit(){
        operations = new Operation[TASK_TYPE_COUNTS];   // 初始化有效的操作类型
        oprType = TASK_EXAM;
        operations[TASK_EXAM] = new Operation(1, "全流程检测", empty_task_param);
        operations[TASK_CLEAN_DEVICE] = new Operation(2, "清洗设备", empty_task_param);
        operations[TASK_CALIBRATION] = new Operation(3, "设备校准", empty_task_param);
        operations[TASK_PH_CALIBRATION] = new Operation(4, "PH校准", empty_task_param);
        // Server codes do not follow the indices: this entry sits at index 4 but carries code 502.
        operations[TASK_CHANGE_REAGENTS] = new Operation(502, "更换试剂", empty_task_param);
    }

    /**
     * Linear reverse lookup: code 502 gives 4, and an unknown code gives -1, which callers must
     * check before indexing with it.
     */
    static int getOprTypeByCode(int code){
        for(int i = 0; i < operations.length; i++){
            if( operations[i].getCode() == code ){
                return i;
            }
        }
        return -1;
    }

    static String getOprName(int type){
        return operations[type].getOprname();
    }

    static int getOprCode(int type){
        return operations[type].getCode();
    }

    static String[] getOprNames(){
        String[] names = new String[operations.length];
        for(int i = 0; i < operations.length; i++){
            names[i] = operations[i].getOprname();
        }
        return names;
    }

    /**
     * Right after init this returns 1, the code of the TASK_EXAM entry.
     */
    static int getCurOprCode(){
        return getOprCode(oprType);
    }

}
